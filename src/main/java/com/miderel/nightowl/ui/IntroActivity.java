/*
 * Shows the activity_intro page; its introBack view finishes the activity and returns to the
 * screen that opened it.
 */
package com.miderel.nightowl.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miderel.nightowl.R;

/**
 * "How it works": a page that explains how the app is used, with a way back.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.introBack).setOnClickListener(v -> finish());
    }
}
