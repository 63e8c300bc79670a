package com.cymemex.ebox;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.CommonBase;

/**
 * A sent package that the courier refused: the code (as QR and text) that opens its door at the
 * terminal to take it back. ToStorePackageActivity shows a package to store the same way.
 */
public class GetPackageBackActivity extends IBaseActivity {
    protected PackageDetail p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p = CommonBase.readSerializableExtra(this, PackageDetail.class);
        setContentView(R.layout.get_package_back_layout);
        h.setTextWithTagFormate(this, R.id.textViewProviderAddress, p.terminal_name);
        h.setTextWithTagFormate(this, R.id.textViewQrcode, p.code);
        ((ImageView) findViewById(R.id.imageViewQrcode)).setImageBitmap(
                createBitmap(p.code, getResources().getDimensionPixelSize(R.dimen.qr_code_size)));
    }

    /**
     * A px by px QR code of content, black on white.
     */
    public static Bitmap createBitmap(String content, int px) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, px, px);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[px * px];
        for (int y = 0; y < px; y++) {
            for (int x = 0; x < px; x++) {
                pixels[y * px + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, px, px, Bitmap.Config.RGB_565);
    }
}
