/*
 * Bridges the host activity to the SDK: onCreate copies each extra of the starting intent into a
 * settings map, applies it with RuntimeConstantsUtils.update, names the Unity game object and then
 * installs the SDK for the game id and key in "sandbox" mode. Each later lifecycle step and each
 * activity result is passed on to ObterexSdkWrapper, after super on the way up and before super on
 * the way down.
 */
package com.obterex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's part: installs the SDK through the Unity bridge and forwards its lifecycle. The
 * servers' endpoints come as extras of the starting intent.
 */
public class ExampleGameActivity extends Activity {

    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "5f2b8c1e9d3a4b7c8e1f2a3b4c5d6e7f";
    public static final String GAME_OBJECT = "ExampleGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> settings = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Bundle.getString gives null for an extra that is not a String, so such an extra
                // enters the map with a null value.
                settings.put(key, extras.getString(key));
            }
        }
        // The settings are applied before the game object is named and the SDK is installed.
        RuntimeConstantsUtils.update(settings);
        ObterexSdkWrapper.setGameObject(GAME_OBJECT);
        ObterexSdkWrapper.install(this, GAME_ID, GAME_KEY, "sandbox");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ObterexSdkWrapper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ObterexSdkWrapper.onResume(this);
    }

    @Override
    protected void onPause() {
        ObterexSdkWrapper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ObterexSdkWrapper.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ObterexSdkWrapper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ObterexSdkWrapper.onActivityResult(this, requestCode, resultCode, data);
    }
}
