/*
 * Turns captured photos into saved files and reports each outcome through PhotoCreatedCallBack.
 * createSmallPhoto decodes the large image through a shared AQuery instance at a size chosen from
 * PhotoSize. In the decode callback, getPhotoResult or getOnlyOnePhotoResult rotates the bitmap by
 * its EXIF orientation (rat), can stamp a watermark with a timestamp (addWater), and writes files
 * with saveBitmap. createEncryptPhoto scores the image with IdentifyImg, then encrypt copies it
 * into a "_gd"-tagged file that starts with encryptString and deletes the source; getByteCount
 * gives that prefix length. The status codes used in PhotoResult are -1 for no bitmap, -2 for an
 * exception, -3 for a missing path, and -5 for a failed write or encrypt.
 */
package com.autonavi.photosdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.autonavi.image.IdentifyImg;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class FilesUtils {
    
    /**
     * 得到SDCARD的配置文件目录
     *
     * @return 返回
     */
    public static String getRootDirectory() {
        // Stays an empty string when external storage is not mounted, so callers get no path in
        // that case.
        String dirPath = "";
        if (hasExternalStorage()) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "aphoto_sdk";
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                // mkdir creates only this one level, and its result is not checked.
                dirFile.mkdir();
            }
        }
        return dirPath;
    }
    
    /**
     * SDCARD是否存在 [当有外存设备的时候返回true]
     *
     * @return 返回
     */
    private static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * Prefix that encrypt writes at the start of every _gd file; getByteCount reports its length
     * so a reader can skip it.
     */
    private static final String encryptString = "??????????";
    
    /**
     * 创建加密大图
     *
     * @param mparams  相关参数
     * @param callBack 回调接口
     */
    public static void createEncryptPhoto(final PhotoParams mparams, final PhotoCreatedCallBack callBack) {
        final PhotoResult result = new PhotoResult();
        try {
            // Only allPath is required here; path is used just to make sure its folder exists.
            if (TextUtils.isEmpty(mparams.allPath)) {
                result.setStatus(-3);
                result.setMessage("大图无路径");
                callBack.callBack(result);
                return;
            }
            File file_path = new File(mparams.path);
            if (!file_path.exists()) {// 如果文件夹不存在
                file_path.mkdir();// 创建文件夹
            }
            String sourceFileName = mparams.allPath;
            // identifyStatus 0 means not yet recognized, so the image is scored now; any other
            // value fixes the score at 1000.
            if (mparams.identifyStatus == 0) {
                double score = IdentifyImg.getImgResult(sourceFileName);
                result.setScore((int) score);
            } else {
                result.setScore(1000);
            }
            result.setSourceFileName(sourceFileName);
            // On success encrypt replaces the result's sourceFileName with the new _gd path; any
            // nonzero return is reported as -5.
            int status = encrypt(result);
            if (status != 0) {
                result.setStatus(-5);
            }
            callBack.callBack(result);
        } catch (Exception e) {
            result.setStatus(-2);
            result.setMessage(e.getMessage() + "");
            callBack.callBack(result);
        }
    }
 
    /**
     * Shared by every createSmallPhoto call and built from the first context passed in; contexts
     * passed later are not used for it.
     */
    public static AQuery query;
    /**
     * Reused as the AQuery target view for each decode and, like query, built once from the first
     * context.
     */
    public static ImageView imageView;
    public static void createSmallPhoto(final PhotoParams mparams, final PhotoCreatedCallBack callBack, Context context) {
        final PhotoResult photoResult = new PhotoResult();
        try {
            // path is required because it is the folder created below and the default parent of
            // fileName.
            if (TextUtils.isEmpty(mparams.path)) {
                photoResult.setStatus(-3);
                photoResult.setMessage("大图无路径");
                callBack.callBack(photoResult);
                return;
            }
            File mparams_file = new File(mparams.path);
            if (!mparams_file.exists()) {// 如果文件夹不存在
                mparams_file.mkdir();// 创建文件夹
            }

            String filePath;
            // allPath wins when it is set; otherwise the large file is path/fileName.
            if (TextUtils.isEmpty(mparams.allPath)) {
                filePath = mparams.path + File.separator + mparams.fileName;
            } else {
                filePath = mparams.allPath;
            }
            if (TextUtils.isEmpty(filePath)) {
                photoResult.setStatus(-3);
                callBack.callBack(photoResult);
                return;
            }

            if(query == null){
                query = new AQuery(context);
            }
            int size;
            // A null photoSize, the state of a PhotoParams with no tier set, falls through to 720.
            if (mparams.photoSize == PhotoSize.H) {
                size = 1000;
            } else if (mparams.photoSize == PhotoSize.M) {
                size = 500;
            } else if (mparams.photoSize == PhotoSize.L) {
                size = 400;
            } else {
                size = 720;
            }
            if(imageView == null) {
                imageView = new ImageView(context);
            }
            // The PhotoResult is filled in inside callback when AQuery delivers the bitmap;
            // getPhotoResult and getOnlyOnePhotoResult both treat a null bm as status -1.
            query.id(imageView).image(new File(filePath), true, size, new BitmapAjaxCallback() {

                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    PhotoResult result;
                    // isOnlyPhoto 1 writes just the large file; any other value writes both the
                    // large and the small file.
                    if (mparams.isOnlyPhoto == 1) {
                        result = getOnlyOnePhotoResult(bm, photoResult, mparams);
                    } else {
                        result = getPhotoResult(bm, photoResult, mparams);
                    }
                    callBack.callBack(result);
                }
            }, 0L);
        } catch (Exception e) {
            photoResult.setStatus(-2);
            photoResult.setMessage(e.getMessage() + "");
            callBack.callBack(photoResult);
        }
    }
    
    /**
     * Saves the rotated large image first and only then adds the watermark, so the watermark ends
     * up in the small file and not in the large one.
     */
    public static PhotoResult getPhotoResult(Bitmap bm, PhotoResult photoResult, PhotoParams mparams) {
        if (bm == null) {
            photoResult.setStatus(-1);
            photoResult.setMessage("获取大图bitmap失败");
            return photoResult;
        }
    
        String filePath = TextUtils.isEmpty(mparams.allPath) ? mparams.path + File.separator + mparams.fileName : mparams.allPath;
        bm = rat(bm, filePath);
        // isSmall 0 keeps bm alive for the small file, and quality 100 drops to 70 inside
        // saveBitmap when the width exceeds 1500. A failure sets the status, but processing still
        // goes on to the small file.
        int status = saveBitmap(filePath, bm, 0, 100);
        if (status < 0) {
            photoResult.setStatus(status);
            photoResult.setMessage("保存大bitmap失败");
        }
        if (mparams.waterParams != null) {
            // EXIF is read from path/fileName, not from allPath, even when allPath is set.
            ExifInterface exifInterface = createExif(mparams);
            String timerStr = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (TextUtils.isEmpty(timerStr)) {
                timerStr = TimeUtils.getNowTime();
            } else {
                // Only the text up to and including the first space has its colons turned into
                // dashes, so "yyyy:MM:dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss". With no space,
                // indexOf gives -1 and the string is kept as it is.
                int spaceIndex = timerStr.indexOf(" ");
                timerStr = timerStr.substring(0, spaceIndex + 1).replaceAll(":", "-") + timerStr.substring(spaceIndex + 1);
            }
            bm = addWater(mparams, bm, timerStr);
        }

        // Without a smallFileName the name comes from the large path, e.g. /d/p.jpg gives
        // /d/p_small.jpg; a given name is joined to path. Either way mparams.smallFileName is
        // overwritten with the full path.
        if (TextUtils.isEmpty(mparams.smallFileName)) {
            if (filePath.contains(".")) {
                String fileSuffix = filePath.substring(filePath.lastIndexOf("."));
                mparams.smallFileName = filePath.substring(0, filePath.lastIndexOf(".")) + "_small" + fileSuffix;
            } else {
                mparams.smallFileName = filePath + "_small";
            }
        } else {
            mparams.smallFileName = mparams.path + File.separator + mparams.smallFileName;
        }
        // isSmall 1 makes saveBitmap recycle bm after writing, so bm must not be used after this
        // call.
        status = saveBitmap(mparams.smallFileName, bm, 1, 40);
        if (status < 0) {
            photoResult.setStatus(status);
            photoResult.setMessage("保存小bitmap失败");
        }
        photoResult.setSmallFileName(mparams.smallFileName);
        photoResult.setSourceFileName(filePath);
        return photoResult;
    }
    
    /**
     * 仅保存小图
     *
     * @param sourceBitmap bitmap
     * @param photoResult  result
     * @param mparams      params
     * @return 结果
     */
    public static PhotoResult getOnlySmallPhotoResult(Bitmap sourceBitmap, PhotoResult photoResult,
                                                      PhotoParams mparams) {
        // Same steps as getPhotoResult, but the large file is never written; only the rotated and
        // possibly watermarked small file is saved.
        if (sourceBitmap == null) {
            photoResult.setStatus(-1);
            photoResult.setMessage("获取bitmap失败");
            return photoResult;
        }
        Bitmap bm = sourceBitmap;
    
        String filePath = TextUtils.isEmpty(mparams.allPath) ? mparams.path + File.separator + mparams.fileName : mparams.allPath;
        bm = rat(bm, filePath);
        if (mparams.waterParams != null) {
            ExifInterface exifInterface = createExif(mparams);
            String timerStr = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (TextUtils.isEmpty(timerStr)) {
                timerStr = TimeUtils.getNowTime();
            } else {
                int spaceIndex = timerStr.indexOf(" ");
                timerStr = timerStr.substring(0, spaceIndex + 1).replaceAll(":", "-") + timerStr.substring(spaceIndex + 1);
            }
            bm = addWater(mparams, bm, timerStr);
        }
    
    
        if (TextUtils.isEmpty(mparams.smallFileName)) {
            if (filePath.contains(".")) {
                String fileSuffix = filePath.substring(filePath.lastIndexOf("."));
                mparams.smallFileName = filePath.substring(0, filePath.lastIndexOf(".")) + "_small" + fileSuffix;
            } else {
                mparams.smallFileName = filePath + "_small";
            }
        } else {
            mparams.smallFileName = mparams.path + File.separator + mparams.smallFileName;
        }
        // Quality 40 with isSmall 1, so bm is recycled once it is written.
        int status = saveBitmap(mparams.smallFileName, bm, 1, 40);
        if (status < 0) {
            photoResult.setStatus(status);
            photoResult.setMessage("保存小bitmap失败");
        }
        photoResult.setSmallFileName(mparams.smallFileName);
        photoResult.setSourceFileName(filePath);
        return photoResult;
    }
    
    /**
     * 仅仅拍摄一张图片之后干的活儿
     *
     * @param sourceBitmap bitmap
     * @param photoResult  result
     * @param mparams      params
     * @return 结果
     */
    public static PhotoResult getOnlyOnePhotoResult(Bitmap sourceBitmap, PhotoResult photoResult,
                                                    PhotoParams mparams) {
        if (sourceBitmap == null) {
            photoResult.setStatus(-1);
            photoResult.setMessage("获取大图bitmap失败");
            return photoResult;
        }
        Bitmap bm = sourceBitmap;
        // Always path/fileName; allPath is ignored here, unlike in getPhotoResult.
        String filePath = mparams.path + File.separator + mparams.fileName;
        bm = rat(bm, filePath);
        if (mparams.waterParams != null) {
            ExifInterface exifInterface = createExif(mparams);
            String timerStr = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (TextUtils.isEmpty(timerStr)) {
                timerStr = TimeUtils.getNowTime();
            } else {
                int spaceIndex = timerStr.indexOf(" ");
                timerStr = timerStr.substring(0, spaceIndex + 1).replaceAll(":", "-") + timerStr.substring(spaceIndex + 1);
            }
            bm = addWater(mparams, bm, timerStr);
        }
        // isSmall 1 skips the quality drop for widths over 1500 and recycles bm after saving. The
        // watermarked image overwrites the large file in place.
        int status = saveBitmap(filePath, bm, 1, 100);
        if (status < 0) {
            photoResult.setStatus(status);
            photoResult.setMessage("保存大bitmap失败");
        }
        photoResult.setSourceFileName(filePath);
        return photoResult;
    }
    
    /**
     * 给图片加水印
     *
     * @param mparams     参数
     * @param bitmap      bitmap
     * @param MatchString 时间戳
     * @return 返回
     */
    public static Bitmap addWater(PhotoParams mparams, Bitmap bitmap, String MatchString) {

        // Each caller in this class checks waterParams for null before coming here.
        WaterParams waterBean = mparams.waterParams;

        Paint paint = new Paint();
        try {
            // A color of zero falls back to yellow.
            if(waterBean.color != 0){
                paint.setColor(waterBean.color);
            }else {
                paint.setColor(Color.YELLOW);
            }
        } catch (Exception e) {
            paint.setColor(Color.YELLOW);
        }
        // setAlpha after setColor overrides the color's own alpha, giving 100 of 255, about 39%
        // opacity.
        paint.setAlpha(100);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String waterString = "";

        if (TextUtils.isEmpty(waterBean.name)) {

            waterString = "拍拍";
        } else {
            waterString = waterBean.name;
        }
        // The timestamp follows the name with no separator; any isShowTime other than 1 leaves it
        // out.
        if(waterBean.isShowTime == 1){
            waterString+=MatchString;
        }

        bitmap = WaterMark.watermarkBitmap(bitmap, waterString, paint);

        return bitmap;

    }
    
    /**
     * 获取照片的ExifInterface
     *
     * @param mparams 参数
     * @return 返回
     */
    private static ExifInterface createExif(PhotoParams mparams) {
        // Returns null if ExifInterface cannot be built, which callers treat as having no
        // timestamp.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(mparams.path + File.separator + mparams.fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exifInterface;
    }

    /**
     * 计算压缩比例
     *
     * @param options   options
     * @param reqWidth  reqWidth
     * @param reqHeight reqHeight
     * @return 返回
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth,
                                         int reqHeight) {
        // reqWidth is passed as the minimum side length and reqHeight as the maximum pixel count.
        int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);

        int roundedSize;
        // Results up to 8 round up to a power of two (3 gives 4, 5 gives 8); larger ones round up
        // to a multiple of 8 (9 gives 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;// 左移一位，相当于2 4 8 16 32 64 128
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;// 当该图大于8
        }
        Log.i("Test", "压缩比例为=" + roundedSize);
        return roundedSize;
    }

    /**
     * 初始化压缩比例
     *
     * @param options   options
     * @param minSideLength 最小边长
     * @param maxNumOfPixels 最大像素数
     * @return 返回
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // e.g. a 4000x3000 image with 786432 max pixels: 12000000/786432 ≈ 15.26, its root ≈ 3.91,
        // ceil gives 4.
        int lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // -1 means no pixel limit; it is checked after the formula and replaces whatever the
        // division produced.
        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        }
        // Largest sample that keeps both sides at least minSideLength; -1 instead lifts this cap
        // to 128.
        int upperBound = (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));
        if (minSideLength == -1) {
            upperBound = 128;
        }
        // When the pixel limit needs more shrinking than the side rule allows, the pixel limit
        // wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        // With both limits set, the side-based upperBound is returned whenever it is at least
        // lowerBound.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 需要将拍照的图片调整入的旋转角读取出来，对已经弯曲的图片进行矫正
     *
     * @param bm       bitmap
     * @param filePath 路径
     * @return 返回
     */
    public static Bitmap rat(Bitmap bm, String filePath) {
        // Only EXIF orientation 6 (90° clockwise) and 3 (180°) are corrected; any other value or a
        // read error returns bm unchanged. The unrotated bitmap is not recycled here.
        try {
            Log.i("Test", "path=" + filePath);
            ExifInterface exif = new ExifInterface(filePath);
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.i("Test", "tag=" + tag);
            if (tag == 6) {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postRotate(90);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            } else if (tag == 3) {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postRotate(180);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }
        } catch (Exception e) {

        }
        return bm;
    }

    /**
     * 保存Bitmap到文件
     *
     * @param path    path
     * @param bitmap  bitmap
     * @param isSmall 是小图吗
     * @param quality 品质
     * @return 是否成功
     */
    public static int saveBitmap(String path, Bitmap bitmap, int isSmall, int quality) {
        try {
            // Returns 0 on success and -5 on an IOException, and callers copy that value into the
            // result status.
            File f = new File(path);
            File mkdir_file = f.getParentFile();
            if(!mkdir_file.exists()){
                mkdir_file.mkdirs();
            }
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(path);
            // A null or recycled bitmap still leaves an empty file and returns 0.
            if (bitmap != null && !bitmap.isRecycled()) {
                int bm_width = bitmap.getWidth();
                if (isSmall == 0 && bm_width > 1500) {
                    quality = 70;
                }
                // The format follows the extension, so any other name gets an empty file; PNG
                // output ignores the quality value.
                if (path.toLowerCase().endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, fOut);
                } else if (path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                }
            }
            fOut.close();
            // Recycles only when isSmall is 1, so in that case the caller must not use bitmap
            // afterwards.
            if (isSmall == 1) {
                recyleBitmap(bitmap);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -5;

    }

    /**
     * 回收不再使用的Bitmap
     *
     * @param bitmap 回收图片对象
     */
    public static void recyleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 使用fileChannel复制文件
     *
     * @param sourcePath 源文件的绝对路径
     * @param targetPath 拷贝的目的文件的绝对路径
     */
    public static void fileChannelCopy(String sourcePath, String targetPath) {

        FileInputStream is = null;
        FileOutputStream os = null;

        FileChannel in = null;
        FileChannel out = null;
        try {
            // Empty paths or a missing source return silently with nothing copied.
            if (TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(sourcePath)) {
                return;
            }
            File softdownfile = new File(sourcePath);
            File targetfile = new File(targetPath);
            if (!softdownfile.exists()) {
                return;
            }
            if (!targetfile.exists()) {
                targetfile.createNewFile();
            }
            is = new FileInputStream(softdownfile);
            os = new FileOutputStream(targetfile);
            in = is.getChannel();// 得到对应的文件通道
            out = os.getChannel();// 得到对应的文件通道
            // Copies the source from offset 0; opening the FileOutputStream has already truncated
            // the target.
            in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加密
     *
     * @param result 结果
     * @return 是否加密成功
     */
    private static int encrypt(PhotoResult result) {
        try {
            String temp_path = result.getSourceFileName();
            // Stays 0 if EXIF cannot be read; a file without an orientation tag gives
            // ORIENTATION_NORMAL, which is 1.
            int tag = 0;
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(temp_path);
                tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.i("Test", "ori=" + tag);
            } catch (Exception e) {
                AQUtility.debug(e);
            }
            // The orientation is kept in the new name, e.g. /d/p.jpg with tag 6 becomes
            // /d/p_gd6.jpg.
            String SuffixPath = "_gd" + tag;
            String newFilePath = "";
            if (temp_path.contains(".")) {
                String fileSuffix = temp_path.substring(temp_path.lastIndexOf("."));
                newFilePath = temp_path.substring(0, temp_path.lastIndexOf(".")) + SuffixPath + fileSuffix;
            } else {
                newFilePath = temp_path + SuffixPath;
            }
            File newFile = new File(newFilePath);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            // encryptString is written first at offset 0, and the source bytes are then appended
            // after it.
            appendMethod_one(newFilePath, encryptString);
            FileInputStream inputStream = new FileInputStream(result.getSourceFileName());
            // Copies in 50 KB chunks; the last, shorter read is trimmed with copyOf so only
            // readCount bytes are written.
            int length = 50 * 1024;
            byte buffer[] = new byte[length];
            int readCount;
            while ((readCount = inputStream.read(buffer)) != -1) {
                writeFile(newFilePath, readCount == length ? buffer : Arrays.copyOf(buffer, readCount), true);
                buffer = new byte[length];
            }
            inputStream.close();

            // The source is deleted only after the whole copy succeeds; an exception before this
            // point leaves it in place and returns -1.
            File oldFile = new File(result.getSourceFileName());
            if (oldFile.exists()) {
                oldFile.delete();
            }
            result.setSourceFileName(newFilePath);
            return 0;
        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * 在文件开头写入文本
     *
     * @param fileName 文件路径
     * @param content  写入的文本
     */
    public static void appendMethod_one(String fileName, String content) {
        // Writes from offset 0 over any existing bytes instead of shifting them; writeBytes stores
        // one byte per char.
        try {
            // 打开一个随机访问文件流，按读写方式
            RandomAccessFile randomFile = new RandomAccessFile(fileName, "rw");
            // 将写文件指针移到文件头
            randomFile.seek(0);
            randomFile.writeBytes(content);
            randomFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定Byte[]写入到文件
     *
     * @param path   path
     * @param Buffer Buffer
     * @param isAdd  追加到末尾
     * @return 是否成功
     * @throws Exception
     */
    public static boolean writeFile(String path, byte[] Buffer, boolean isAdd) throws Exception {
        // Opens the file anew on each call; with isAdd true it appends, otherwise it replaces the
        // content. Returns false when the file is not writable.
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
        if (!file.canWrite()) {
            return false;
        }
        FileOutputStream fOut = new FileOutputStream(file, isAdd);
        fOut.write(Buffer);
        fOut.close();
        return true;
    }

    /**
     * 根据图片路径来判断照片的加密后新增字节数
     *
     * @param filePath filePath
     * @return 增加的字节大小
     */
    public static int getByteCount(String filePath) {
        // Only paths containing _gd, as named by encrypt, carry the prefix; any other path reports
        // 0.
        if (TextUtils.isEmpty(filePath) || !filePath.contains("_gd")) {
            return 0;
        }
        if (TextUtils.isEmpty(encryptString)) {
            return 0;
        }
        // The char count equals the byte count because appendMethod_one writes one byte per char.
        return encryptString.length();
    }

}
