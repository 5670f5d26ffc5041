package com.velvibex.cs.base;

import androidx.fragment.app.FragmentActivity;

/**
 * A customer-service screen.
 */
public abstract class BaseActivity extends FragmentActivity {
}
