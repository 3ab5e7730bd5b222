// Stand-in for the MuPDF library (com.artifex.mupdflib), written from the app's calls.

package com.artifex.mupdflib;

import android.app.Activity;

/**
 * The library's viewer screen, which only TestActivity.openPdf starts: an empty Activity.
 */
public class MuPDFActivity2 extends Activity {
}
