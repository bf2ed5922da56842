/*
 * Lets the user choose a profile picture in one of three ways and returns the choice to the caller
 * with a result code that names the path taken. Tapping a cell in the default-picture grid returns
 * its position, and the phone button opens a picker whose result is passed straight back. The
 * camera path takes two rounds through onActivityResult: captureImage writes the photo to
 * mCurrentPhotoFile under REQUEST_CAMERA_DATA, then doCropPhoto opens a crop on that file under
 * REQUEST_CAMERA, and only the crop result is returned. Each successful path sets its result and
 * finishes, while a cancelled or failed step leaves this screen open.
 */
package com.weldarix.tymarket.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;

import java.io.File;

public class UserPhotoSelectActivity extends BitmapCatchActivity {
    /**
     * REQUEST_CAMERA is the request code for the crop step started by doCropPhoto, while
     * REQUEST_CAMERA_DATA is used for the camera capture itself.
     */
    private static final int                REQUEST_CAMERA                          = 1;
    private static final int                REQUEST_CAMERA_DATA                     = 2;
    private static final int                REQUEST_PHONE                           = 3;
    private static final String             TAG                                     = "UserPhotoSelectActivity";
    /**
     * The caller reads these result codes to know how to handle the returned Intent: a grid index
     * in EXTRA_SELECT_DEFULT_ICON_INDEX, the crop activity's data, or the picker's data.
     */
    public static final int                 RESULT_SELECT_USER_ICON                 = 1;
    public static final int                 RESULT_CAMERA_ICON                      = 2;
    public static final int                 RESULT_PHOTO_ICON                       = 3;
    public static final String              EXTRA_CAMERA_DATA                       = "camera_data";
    public static final String              EXTRA_PHONE_DATA                        = "phone_data";
    public static final String              EXTRA_SELECT_DEFULT_ICON_INDEX          = "default_icon";

    /**
     * 拍照片
     */
    private Button                          btn_camera;
    /**
     * 手机上选择
     */
    private Button                          btn_phone;

    /**
     * Set by captureImage and kept across recreation. It is read when the camera returns, so the
     * crop can open the file the camera wrote.
     */
    private File                            mCurrentPhotoFile;

    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener            myOnClickListener                       = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_phone:
                    selectPicutre();
                    break;
                case R.id.btn_camera:

                    String status = Environment.getExternalStorageState();

                    // The camera is only started while external storage reports MEDIA_MOUNTED; any
                    // other state is logged and shown as a toast, and nothing is launched.
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        captureImage();
                        removeDialog(REQUEST_CAMERA);
                    } else {
                        LogUtil.e(TAG, "Environment  status:" + status);
                        showToast(getResources().getString(R.string.no_storage_device));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in onSaveInstanceState, or the crop step after
        // recreation gets a null file.
        if (savedInstanceState != null) {
            mCurrentPhotoFile = (File) savedInstanceState.getSerializable("current_photo_file");
        }
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_photo_select);
        GridView gridview = (GridView) findViewById(R.id.gv_photos);
        gridview.setAdapter(new ImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The position doubles as the index into the default picture table, and it is the only
            // data returned on this path.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LogUtil.d(TAG, "w : " + v.getWidth() + "h : " + v.getHeight());
                Intent mIntent = new Intent();
                mIntent.putExtra(EXTRA_SELECT_DEFULT_ICON_INDEX, position);
                setResult(RESULT_SELECT_USER_ICON, mIntent);
                finish();
            }
        });

        btn_camera = (Button) findViewById(R.id.btn_camera);
        btn_phone = (Button) findViewById(R.id.btn_phone);

        btn_camera.setOnClickListener(myOnClickListener);
        btn_phone.setOnClickListener(myOnClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value is null if no capture has been started yet, and onCreate then restores null.
        outState.putSerializable("current_photo_file", mCurrentPhotoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a cancel, skips setResult and finish, so the user
        // stays here and can choose again.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_CAMERA_ICON, data);
                    finish();
                }
                break;
            case REQUEST_CAMERA_DATA:
                if (resultCode == RESULT_OK) {
                    // The camera was given the file through EXTRA_OUTPUT, so the image is read
                    // from mCurrentPhotoFile rather than from data.
                    doCropPhoto(mCurrentPhotoFile);
                }
                break;
            case REQUEST_PHONE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_PHOTO_ICON, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void selectPicutre() {
        try {

            // If no app can handle the picker intent, the exception is only logged and the screen
            // stays as it is.
            Intent intent = DeviceUtil.getPhotoPickIntent();
            startActivityForResult(intent, REQUEST_PHONE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "selectPicutreerror" + e.toString());
        }
    }

    private void captureImage() {
        try {
            // Creates the photo directory before a file inside it is handed to the camera.
            TymarketConfig.PHOTO_DIR.mkdirs();
            // Sets the field before the camera starts, so that onActivityResult can find the same
            // file when the camera returns.
            mCurrentPhotoFile = new File(TymarketConfig.PHOTO_DIR, DeviceUtil.getPhotoFileName());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, REQUEST_CAMERA_DATA);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "captureImage" + e.toString());
        }
    }

    /**
     * 剪切
     * 
     * @param mCurrentPhotoFile
     */
    protected void doCropPhoto(File mCurrentPhotoFile) {

        // Any failure while building or starting the crop intent is only logged, so the photo is
        // left uncropped and nothing is returned.
        try {

            // 剪辑这个照片
            final Intent intent = DeviceUtil.getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            LogUtil.e(TAG, "doCropPhoto" + e.toString());
        }
    }

    /**
     * Fills the grid with one ImageView per entry in the default picture table.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Each entry is passed to getBitmap along with the activity, and an entry's index is the
         * position returned by the grid's click handler.
         */
        private int[]           mThumbIds = BitmapUtil.getInstance().defaultPhotoTable;

        private LayoutInflater  mInflater;
        private Context         mContext;
        private Resources       mResources;

        public ImageAdapter(Context c) {
            mResources = getResources();
            mContext = c;
            mInflater = LayoutInflater.from(c);

        }

        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * The click handler uses only the position, so getItem and getItemId return placeholders.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageview = null;

            // A new cell is sized from integer resources and center-cropped, and a recycled cell
            // keeps those settings, so only its bitmap changes.
            if (convertView == null) {
                imageview = new ImageView(mContext);
                AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(mResources.getInteger(R.integer.gridview_item_photo_width), mResources.getInteger(R.integer.gridview_item_photo_height));
                imageview.setLayoutParams(mParams);
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {

                imageview = (ImageView) convertView;
            }

            // getBitmap is inherited from BitmapCatchActivity and is called again on every bind,
            // including binds of recycled cells.
            Bitmap bmp = getBitmap(mThumbIds[position], UserPhotoSelectActivity.this);
            imageview.setImageBitmap(bmp);
            return imageview;
        }
    }

}
