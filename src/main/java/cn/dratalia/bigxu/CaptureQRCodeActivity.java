package cn.dratalia.bigxu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码名片：用相机拍照，解码 http://www.qrcard.example/profile.php?type=1&id=<hid>，打开该用户的资料
 */
public class CaptureQRCodeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相机返回的照片在extra "data"中
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            int id = 0;
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                Uri uri = Uri.parse(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText());
                if (uri.getPath() != null && uri.getPath().endsWith("profile.php") && "1".equals(uri.getQueryParameter("type"))) {
                    id = Integer.parseInt(uri.getQueryParameter("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (id > 0) {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            } else {
                Toast.makeText(this, "没有识别到皕需名片", Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
