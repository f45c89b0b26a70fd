package com.dalnovo.activity;

import android.app.Activity;

public class TestGameActivity extends Activity {
}
