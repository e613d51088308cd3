/*
 * Base of the two-button windows: the constructor looks up both buttons in the given view and
 * sends their clicks to onFirstChoice and onSecondChoice, which each subclass implements.
 */
package com.obterex.sdk.account.views;

import android.view.View;
import android.widget.Button;

/**
 * A window that asks the player to choose between two buttons.
 */
abstract class ChoiceWindow extends BaseWindow {

    ChoiceWindow(View view, WindowId windowId, int firstButtonId, int secondButtonId) {
        super(view, windowId);

        // findViewById gives null when the id is not in the view, and the constructor then fails
        // with a NullPointerException.
        Button firstButton = view.findViewById(firstButtonId);
        Button secondButton = view.findViewById(secondButtonId);
        // Keep the button text case as original
        firstButton.setTransformationMethod(null);
        secondButton.setTransformationMethod(null);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstChoice();
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSecondChoice();
            }
        });
    }

    protected abstract void onFirstChoice();

    protected abstract void onSecondChoice();
}
