package com.zenlanex.chain.tac03449;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Point-card barcode scanning screen (capture activity of the barcode: link): zxing-android-embedded's
 * CaptureActivity, which returns the contents and the format name to the caller's onActivityResult
 * and closes the screen.
 */
public class PointBarcodeActivity extends CaptureActivity
{
}
