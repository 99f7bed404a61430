/*
 * An empty Activity subclass with no members or overrides of its own.
 */
package com.altelor.location.ui;

import android.app.Activity;

public class BNDemoGuideActivity extends Activity {

}
