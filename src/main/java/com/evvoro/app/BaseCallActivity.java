package com.evvoro.app;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the launcher and the incoming-call router: a plain AppCompatActivity. */
public class BaseCallActivity extends AppCompatActivity {
}
