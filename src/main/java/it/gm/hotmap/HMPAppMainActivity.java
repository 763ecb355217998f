/*
 * The main screen that the splash screen opens; it adds nothing to HMPMainActivity.
 */
package it.gm.hotmap;

public class HMPAppMainActivity extends HMPMainActivity {
}
