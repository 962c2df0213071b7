/*
 * Loads a photo from a path, decodes it at reduced size, applies the EXIF rotation, and writes the
 * result as a JPEG into the app's external Pictures directory. getResizeBitmapFile drives the
 * flow: it prepares the directory, picks a target long-side length from the screen width, and
 * calls decodeSampledBitmap. That method uses calculateInSampleSize for a coarse power-of-two
 * decode, then getResizeRate for the exact scale. Failures are logged and turned into a null
 * return rather than thrown.
 */
package com.cj.baseframeworks.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.cj.baseframeworks.log.CJOGLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 이미지 Resize, Decode에 필요한 기능들을 처리한다.
 * 
 * 
 */
public class ImageUtil {
	public static final String TAG = ImageUtil.class.getSimpleName();

	/**
	 * Bitmap 생성. 카메라로 이미지촬영시 90도 회전되어 이미지가 저장되므로 원래대로 복원.
	 * 
	 * @param resImage
	 *            Path를 Tmp디렉토리에 저장
	 * @return File
	 */
	public static File getResizeBitmapFile(Context context, String resImage) {
		File tempFile = null;
		try {
			/** 사진촬영을 하기위한 디렉토리 생성 **/
			File resultDirectory = requestImageDirectory(context);
			if (resultDirectory == null)
				return null;
			// The name keeps its leading "/", so it can be appended straight onto the directory
			// path. A path with no "/" makes substring(-1) throw, which the generic catch turns
			// into a null result.
			String originname = resImage.substring(resImage.lastIndexOf("/"));

			tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + originname);

			/**
			 * 이미지 Path 생성 및 Resize하기위한 Bitmap생성
			 */
			Bitmap finalBitmap = null;

			/** 일정 비율로 Resize하는 경우 **/
			int maxWidthRatio = 1024;

			// Screens 480 px wide or narrower get images whose longer side is 480 px; all others
			// get 1024 px.
			if (SystemUtil.getDeviceWidth(context) <= 480) {
				maxWidthRatio = 480;
			}

			// A null bitmap from decoding returns null before any file is written.
			finalBitmap = decodeSampledBitmap(resImage, maxWidthRatio);
			if (finalBitmap == null) {
				return null;
			}

			/** Bitmap이미지를 파일로 저장하는 부분 **/

			 FileOutputStream fos = new FileOutputStream(tempFile);
			 // Quality 100 keeps the already-resized image at full JPEG quality. The bitmap is
			 // recycled only after it has been written.
			 finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); fos.flush();
			 fos.close(); finalBitmap.recycle(); System.gc();
			 
		} catch (FileNotFoundException e) {
			CJOGLog.e(TAG, "getResizeBitmapFile() FileNotFoundException Error : " + e.getMessage());
			tempFile = null;
		} catch (IOException e) {
			CJOGLog.e(TAG, "getResizeBitmapFile() IOException Error : " + e.getMessage());
			tempFile = null;
		} catch (Exception e) {
			CJOGLog.e(TAG, "getResizeBitmapFile() Exception Error : " + e.getMessage());
			tempFile = null;
		}

		return tempFile;
	}

	/**
	 * Large 이미지를 동적으로 Resize한다.
	 * 
	 * @param dstFilePath
	 * @param length
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String dstFilePath, int length) {

		if (dstFilePath == null) {
			return null;
		}
		File file = new File(dstFilePath);
		if (!file.exists()) {
			return null;
		}

		Bitmap rotateBitmap = null;

		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight, so the sample size can be computed
		// without allocating pixels.
		bfo.inJustDecodeBounds = true;
		bfo.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(dstFilePath, bfo);

		int mSampleSize = calculateInSampleSize(bfo, length);

		// A result of 0 means the image is already no larger than length. In that case the full
		// image is decoded and the later rescale is skipped, so small images are never enlarged.
		if (mSampleSize >= 1) {
			bfo.inSampleSize = mSampleSize;
		}
		bfo.inJustDecodeBounds = false;

		try {
			rotateBitmap = BitmapFactory.decodeFile(dstFilePath, bfo);
			if (rotateBitmap != null) {

				/**
				 * 회전 각도를 계산한다.
				 */
				String orientationString = new ExifInterface(dstFilePath).getAttribute(ExifInterface.TAG_ORIENTATION);
				int orientation = orientationString != null ? Integer.parseInt(orientationString) : ExifInterface.ORIENTATION_NORMAL;
				int rotationAngle = 0;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
					rotationAngle = 90;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
					rotationAngle = 180;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
					rotationAngle = 270;

				Bitmap newImage = rotateBitmap;

				if (mSampleSize >= 1) {
					// The power-of-two decode only comes close to the target, so this scales
					// exactly. For example, a 4000 px long side with length 1024 decodes at sample
					// 2 to 2000 px, and rate 0.512 then brings it to 1024.
					float rate = getResizeRate(rotateBitmap, length);
					int resizeWidth = Math.round(rotateBitmap.getWidth() * rate);
					int resizeHeight = Math.round(rotateBitmap.getHeight() * rate);
					newImage = Bitmap.createScaledBitmap(rotateBitmap, resizeWidth, resizeHeight, true);
					// createScaledBitmap can return the same object when the size does not change.
					// The source is recycled only when a new bitmap was made.
					if (newImage != rotateBitmap) {
						rotateBitmap.recycle();
						System.gc();
					}
				}

				if (rotationAngle > 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotationAngle);

					// Rotating by 90 or 270 swaps width and height, so the saved file is upright,
					// with the longer side still equal to length.
					Bitmap rotatedImage = Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), matrix, true);

					newImage.recycle();
					newImage = rotatedImage;
					System.gc();
				}
				rotateBitmap = newImage;
			}
		} catch (OutOfMemoryError e) {
			CJOGLog.e(TAG, "docodeSampleBitmap() OutOfMemoryError  : " + e.getMessage());
			System.gc();
			rotateBitmap = null;
		} catch (IOException e) {
			CJOGLog.e(TAG, "docodeSampleBitmap() IOExceptionError : " + e.getMessage());
			rotateBitmap = null;
		} catch (Exception e) {
			CJOGLog.e(TAG, "docodeSampleBitmap() ExceptionError : " + e.getMessage());
			rotateBitmap = null;
		}

		return rotateBitmap;
	}

	/**
	 * Returns the factor that makes the longer side equal length. Values below 1 shrink the bitmap
	 * and values above 1 enlarge it.
	 */
	private static float getResizeRate(Bitmap bitmap, int length) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int larger = Math.max(width, height);
		float rate = (float) length / (float) larger;
		return rate;
	}

	/**
	 * Large 이미지를 Resizing하기위한 Ratio값을 return
	 * 
	 * @param options
	 * @param length
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int length) {
		int mInSampleSize = 1;
		int larger = Math.max(options.outHeight, options.outWidth);

		// Computes floor(log2(larger / length)). For example, larger 4000 and length 1024:
		// log(0.256)/log(0.5) ≈ 1.97, which floors to 1, so the sample size is 2. For larger 800
		// the exponent is -1, and 2^-1 truncates to 0 in the cast below.
		mInSampleSize = (int) Math.floor(Math.log(length / (double) larger) / Math.log(0.5));

		return (int) Math.pow(2, mInSampleSize);
	}

	/**
	 * 이미지파일을 저장할 디렉토리를 생성한다.
	 * 
	 * @param context
	 * @return
	 */
	private static File requestImageDirectory(Context context) {
		File rootFile = null;

		try {
			String imagePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "";
			rootFile = new File(imagePath);

			// mkdirs creates any missing parent directories. Its result is not checked, so a
			// failed creation still returns the File object.
			if (!rootFile.isDirectory() || !rootFile.exists())
				rootFile.mkdirs();

		} catch (Exception e) {
			CJOGLog.e(TAG, "requestImageDirectory() Exception error : " + e.getMessage());
			rootFile = null;
		}
		return rootFile;
	}
}
