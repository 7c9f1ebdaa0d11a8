/*
 * Decodes image bytes into a bitmap, rotates it, and can crop it to an aspect ratio and shrink it.
 * It then re-encodes the bitmap as WebP or JPEG at the configured quality, can encrypt the first
 * 1024 bytes in place, and writes the result to filePath/fileName. The caller must set the public
 * fields before run() executes on a pool thread, and savePicConfig must be non-null. Most failure
 * paths end by sending a CallBackErrorNm through callBack, and a successful write reports
 * precessSuccess.
 */
package com.example.lifei.compressbmptosave;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.autonavi.gxdtaojin.toolbox.JniArithmetic;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPictureCacheTask implements Runnable {

    public byte[] picBytes;
    public PictureManager.SavePicConfig savePicConfig;  //图片存储配置
    public String filePath;
    public CameraPictureCacheTastkCallBack callBack;

    /**
     * Number of leading bytes that are encrypted, so an encrypted output must be at least this
     * long.
     */
    private static final int ENCRYPTED_SIZE = 1024;

    @Override
    public void run() {
        if (picBytes == null) {
            callBackFaild(savePicConfig, CallBackErrorNm.BitmapByteNull);
            return;
        }
        ByteArrayOutputStream baos = null;
        FileOutputStream fileOutputStream = null;
        try {

            // decodeByteArray returns null for undecodable data, and resizeAndRotateImage passes
            // that null through, so it is reported as ResizeError.
            Bitmap bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
            bitmap = resizeAndRotateImage(savePicConfig, bitmap);
            if (bitmap == null) {
                //如果压缩大小出错
                callBackFaild(savePicConfig, CallBackErrorNm.ResizeError);
                return;
            }

            //转换质量
            baos = new ByteArrayOutputStream();
            // picQuality goes straight to Bitmap.compress, which takes 0 to 100.
            if (savePicConfig.isWebP == true) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, savePicConfig.picQuality, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, savePicConfig.picQuality, baos);
            }
            byte[] picData = baos.toByteArray();
            if (picData == null) {
                //设置质量失败
                callBackFaild(savePicConfig, CallBackErrorNm.QualityConvertError);
                return;
            }

            //加密
            if (savePicConfig.isEncrypt == true) {
                // Encrypts picData in place, so the bytes written below are the encrypted ones. It
                // fails with DecError when the output is shorter than 1024 bytes.
                Boolean b = decodeByteArray(picData);
                if (b == false) {
                    callBackFaild(savePicConfig, CallBackErrorNm.DecError);
                    return;
                }
            }

            //存储
            if (savePicConfig.fileName == null) {
                callBackFaild(savePicConfig, CallBackErrorNm.FileNameNull);
                return;
            }
            // Missing parent directories are created before writing, and a failure stops the save
            // with FileDirCreateError.
            File corDir = new File(filePath);
            if (!corDir.exists()) {
                if (!corDir.mkdirs()) {
                    callBackFaild(savePicConfig, CallBackErrorNm.FileDirCreateError);
                    return;
                }
            }
            String file_name = filePath + "/" + savePicConfig.fileName;
            File file = new File(file_name);
            file.createNewFile();
            // FileOutputStream truncates an existing file, so a repeated fileName overwrites the
            // earlier picture.
            fileOutputStream = new FileOutputStream(file_name);
            fileOutputStream.write(picData);
            callBackSuccess(savePicConfig);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            closeIO(fileOutputStream);
            closeIO(baos);
            callBackFaild(savePicConfig, CallBackErrorNm.DecError);
            return;
        } finally {
            closeIO(fileOutputStream);
            closeIO(baos);
        }

    }

    // 选用aes加密模式，加密前1024字节
    private Boolean decodeByteArray(byte[] bytes) {
        // Despite its name, this encrypts: it copies the first 1024 bytes, encrypts them natively
        // without padding and copies the result back over the same range of the caller's array.
        // The rest stays plaintext, and the length does not change, since 1024 is a whole number
        // of 16-byte AES blocks. Null or short input returns false, and so does a null cipher
        // result.
        try {
            if (bytes == null) {
                throw new IOException ("bytes is empty");
            } else if (bytes.length < ENCRYPTED_SIZE) {
                throw new IOException ("bytes length < "+ ENCRYPTED_SIZE);
            }
            //图片加密
            byte byt[] = new byte[ENCRYPTED_SIZE];
            System.arraycopy(bytes, 0, byt, 0, byt.length);
            byte[] encorderByte = JniArithmetic.aesEncryptNoPadding(byt);
            if (encorderByte == null) {
                return false;
            }
            System.arraycopy(encorderByte, 0, bytes, 0, byt.length);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no callBack is set, and pic must be non-null because its fileName is the
     * key the manager uses.
     */
    private void callBackFaild(PictureManager.SavePicConfig pic, CallBackErrorNm nm) {
        if (callBack == null) {
            return;
        }
        callBack.preccssFail(pic.fileName, nm, this);
    }

    private void callBackSuccess(PictureManager.SavePicConfig pic) {
        if (callBack == null) {
            return;
        }
        callBack.precessSuccess(pic.fileName, this);
    }

    /**
     * Close errors are printed and swallowed so cleanup never masks the earlier outcome.
     */
    private static void closeIO(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private byte[] convertWebP(Bitmap bitmap, ByteArrayOutputStream baos) {
        baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, 75, baos);
        return baos.toByteArray();
    }

    /**
     * The matrix holds the rotation first, and each helper post-scales it, so scaling applies
     * after rotation. A restrictRatio of 0 skips cropping. Example: a 3000x4000 portrait with
     * ratio 2 becomes 0.5, and 3000 > 4000*0.5 selects cropWidthScaleImage.
     */
    public Bitmap resizeAndRotateImage(PictureManager.SavePicConfig pic, Bitmap bitmap) {
        if (bitmap == null || pic == null) {
            return bitmap;
        }
        Bitmap bitmapRet = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(pic.rotateAngle);
        try {
            if (pic.restrictRatio == 0) {
                bitmapRet = scaleImage(pic, matrix, bitmap);
                return bitmapRet;
            }

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float restrictRatio = pic.restrictRatio;
            // Normalises the ratio to the bitmap's orientation: portrait uses a width/height ratio
            // of 1 or less, and landscape uses 1 or more.
            if (bitmapWidth < bitmapHeight) {
                if (restrictRatio > 1) {
                    restrictRatio = 1 / restrictRatio;
                }
            } else {
                if (restrictRatio < 1) {
                    restrictRatio = 1 / restrictRatio;
                }
            }
            // Narrower than the target ratio, so the height is cropped; wider goes to the width
            // crop, and an exact match only scales.
            if (bitmapWidth < bitmapHeight * restrictRatio) {
                bitmapRet = cropHeightScaleImage(restrictRatio, pic, matrix, bitmap);
                return bitmapRet;
            }

            if (bitmapWidth > bitmapHeight * restrictRatio) {
                bitmapRet = cropWidthScaleImage(restrictRatio, pic, matrix, bitmap);
                return bitmapRet;
            }
            bitmapRet = scaleImage(pic, matrix, bitmap);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            bitmapRet = null;
        }

        return bitmapRet;
    }

    /**
     * Keeps the full height and a centered width of height*ratio. Scale comes from the longer kept
     * side and is applied only when it lies between 0 and 1, so images are never enlarged and a
     * maxSize of 0 disables scaling. Example: 3000x4000 at 0.5 with maxSize 1000 keeps 2000 wide
     * from x=500 and scales by 1000/4000=0.25 to 500x1000.
     */
    private Bitmap cropWidthScaleImage(float restrictRatio, PictureManager.SavePicConfig pic, Matrix matrix, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int widthCutted = (int) ((bitmapHeight) * (restrictRatio));
        int xCutted = (int) ((bitmapWidth  - widthCutted) / 2.0);
        double destWidth = Math.max(widthCutted, bitmapHeight);
        float scale = (float)(1.0 * pic.maxSize / destWidth);

        if (scale < 1 && scale > 0) {
            matrix.postScale(scale, scale);
        }
        bitmap = Bitmap.createBitmap(bitmap, xCutted, 0, widthCutted, bitmapHeight, matrix, true);
        return bitmap;
    }

    /**
     * Mirror of the width crop: widthCutted here holds the kept height, width/ratio, and xCutted
     * holds its centered top offset. Example: 1000x4000 at 0.5 keeps a height of 2000 starting at
     * y=1000.
     */
    private Bitmap cropHeightScaleImage(float resetricRatio, PictureManager.SavePicConfig pic, Matrix matrix, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int widthCutted = (int) (bitmapWidth / resetricRatio);
        int xCutted = (int) (((double) (bitmapHeight  - widthCutted)) / 2.0);
        double destWidth = Math.max(bitmapWidth, widthCutted);
        float scale = (float)(1.0 * pic.maxSize / destWidth);
        if (scale < 1 && scale > 0) {
            matrix.postScale(scale, scale);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, xCutted, bitmapWidth, widthCutted, matrix, true);
        return bitmap;
    }

    /**
     * Shrinks so the longer side equals maxSize. Example: 4000x3000 with maxSize 1600 gives a
     * scale of 0.4 and an output of 1600x1200. When no scaling or rotation is needed, the input
     * bitmap itself is returned.
     */
    private Bitmap scaleImage(PictureManager.SavePicConfig pic, Matrix matrix, Bitmap bitmap) {
        //需要缩放或旋转时才重新生成图片
        Boolean isScale = false;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = (float)(1.0 * pic.maxSize / Math.max(bitmapWidth, bitmapHeight));

        if (scale < 1 && scale > 0) {
            matrix.postScale(scale, scale);
            isScale = true;
        }
        // A nonzero rotation alone also needs a new bitmap, because the matrix then carries the
        // rotation.
        isScale = pic.rotateAngle != 0 ? true : isScale;
        if (isScale) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }
        return bitmap;
    }
}
