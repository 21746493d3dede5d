/*
 * Bundles Android helpers that all work through one stored Context: app-private PNG and text
 * files, bitmap decoding and scaling, screen and density measures, package version lookups,
 * rounded gradient backgrounds, markup string conversion, external-storage copies and cleanup,
 * mount and network checks, and a push-config switch. PNGs written by setBitmapToPng are found
 * again by getBitmapToPng, getBitmapResourceSize, getFilePath and savedPathInSDcard under the same
 * name plus ".png" in the app files directory. Text files use the bare name. savedPathInSDcard
 * copies images into a package-named folder under public Pictures, and deleteTempDir later removes
 * that folder whole. setGradation turns its dp radius into pixels through getPixel and gets its
 * top color from getGradationColor.
 */
package com.drasavan.ra_54_kyoya;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

public class FileManager
{

	/**
	 * Every instance method except the Context-taking getAppVersion overload reads through this,
	 * so it must be non-null before any call.
	 */
	private Context context;

	public FileManager(Context c)
	{
		context = c;
	}

	/**
	 * Bitmapを渡すと、PNGにして保存して、Bitmapをリサイクルする
	 * 
	 * @param b
	 * @param fileName
	 */
	public void setBitmapToPng(Bitmap b, String fileName)
	{
		// The file is named fileName plus ".png" in app-private storage, and MODE_PRIVATE replaces
		// any older file of that name. The bitmap is recycled in finally on every path, even when
		// the open fails, so the caller must not use b afterwards.
		FileOutputStream outStream = null;

		try
		{
			outStream = context.openFileOutput(fileName + ".png",
			        Context.MODE_PRIVATE);

			// PNGで圧縮して出力
			b.compress(Bitmap.CompressFormat.PNG, 100, outStream);

		} catch (FileNotFoundException e)
		{
			// An open failure is only logged; nothing is written, but the bitmap is still recycled
			// below.
			Log.d("xmlTag", e.toString());
		} finally
		{
			// 出力ストリームを閉じる
			if (outStream != null)
			{
				try
				{
					outStream.close();
				} catch (IOException e)
				{
					Log.d("xmlTag", e.toString());
				}
			}
			b.recycle();
		}

	}

	/**
	 * Bitmapとして取得する
	 * 
	 * @param fileName
	 * @return Bitmap
	 */
	public Bitmap getBitmapToPng(String fileName)
	{
		// Stays null when the file is missing (FileNotFoundException is an IOException, caught
		// below) or cannot be decoded.
		FileInputStream stream = null;
		Bitmap b = null;

		try
		{

			BitmapFactory.Options opt;

			stream = context.openFileInput(fileName + ".png");

			// thumbで始まるものはRGB_565で読み込む
			if (fileName.startsWith("thumb"))
			{
				// RGB_565 takes two bytes per pixel instead of four and has no alpha; a 100x100
				// thumb needs 20,000 bytes instead of 40,000.
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				b = BitmapFactory.decodeStream(stream, null, opt);
			} else
			{
				b = BitmapFactory.decodeStream(stream);
			}

		} catch (IOException e)
		{
			e.printStackTrace();

		} finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	/**
	 * メモ用のテキストデータを保存する
	 * 
	 * @param str
	 * @param fileName
	 */
	public void setStringToText(String str, String fileName)
	{
		FileOutputStream stream = null;
		try
		{

			// Uses the bare name with no ".png" and replaces earlier content; the bytes use the
			// platform default charset.
			stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			stream.write((str).getBytes());
			stream.write(("\r\n").getBytes());
			stream.close();

		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 保存したテキストデータを行ごとに返す
	 * 
	 * @param fileName
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getStringToText(String fileName)
	{
		ArrayList<String> list = new ArrayList<String>();
		// A missing file gives null, while an existing empty file gives an empty list, so callers
		// can tell the two apart.
		File file = new File(context.getFilesDir().getPath() + "/" + fileName);

		if (!file.exists())
		{
			return null;
		}

		try
		{
			FileInputStream stream = context.openFileInput(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(stream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line = "";
			// readLine drops \n, \r or \r\n terminators, so the "\r\n" that setStringToText
			// appends adds no empty entry: stored "a\nb" reads back as ["a", "b"].
			while ((line = reader.readLine()) != null)
			{
				list.add(line);
			}
			stream.close();

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// After a read error, the lines read so far are returned.
		return list;
	}

	public void fileDelete(String fileName)
	{
		// Takes the exact name; for PNGs from setBitmapToPng the caller must add ".png".
		context.deleteFile(fileName);
	}

	public boolean fileExists(String fileName)
	{
		// Checks the bare name; no ".png" is added here.
		File file = new File(context.getFilesDir().getPath() + "/" + fileName);
		return file.exists();
	}

	/**
	 * 現在のその端末のディスプレイの横幅を返す
	 * 
	 * @return int
	 */
	public int getDisplayWidth()
	{
		Display disp = ((WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return disp.getWidth();
	}

	/**
	 * 現在のその端末のディスプレイの縦幅を返す
	 * 
	 * @return int
	 */
	public int getDisplayHeight()
	{
		Display disp = ((WindowManager) context
		        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return disp.getHeight();
	}

	/**
	 * getImageHeightに合わせた幅を取得する
	 * 
	 * @param bitmap
	 * @param w
	 * @return int
	 */
	public int getImageWidth(Bitmap bitmap, int w)
	{
		// Keeps the aspect ratio: a 400x300 bitmap gives a ratio of 0.75, and w=150 gives 200. The
		// cast truncates toward zero.
		double image_bold = (double) bitmap.getHeight()
		        / (double) bitmap.getWidth();
		double fWidth = w / image_bold;
		int width = (int) fWidth;
		return width;
	}

	/**
	 * getDisplayWidthに合わせた高さを取得する
	 * 
	 * @param bitmap
	 * @param h
	 * 
	 * @return int
	 */
	public int getImageHeight(Bitmap bitmap, int h)
	{
		double image_bold = (double) bitmap.getHeight()
		        / (double) bitmap.getWidth();
		// Same ratio applied the other way: a 400x300 bitmap with h=200 gives 150.
		double fHeight = h * image_bold;
		int height = (int) fHeight;
		return height;
	}

	/**
	 * 画像URLからファイル名を取得する
	 * 
	 * @param str
	 * @return
	 */
	public String getImageFileName(String str)
	{
		String fileName = "";
		int pos = str.length() - 1;
		boolean flg = false;
		for (int i = pos; i > 0; i--)
		{
			char c = str.charAt(i);
			if (c == '/')
			{
				break;
			} else
			{
				if (flg)
				{
					fileName = c + fileName;
				}
				if (c == '.')
				{
					flg = true;
				}
			}
		}
		return fileName;
	}

	/**
	 * 文字列から\rを取り除く
	 * 
	 * @param str
	 * @return
	 */
	public String removeCR(String str)
	{
		if (str == null)
		{
			return "";
		}
		// As a regex, the CR character matches itself literally.
		return str.replaceAll("\r", "");
	}

	/**
	 * リサイズビットマップを取得
	 * 
	 * @param src
	 * @param scale
	 * @return
	 */
	public Bitmap getResizeBitmap(Bitmap src, float scale)
	{
		// Scales both axes equally with filtering on; a 200x100 source with scale 0.5 gives
		// 100x50.
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
		        matrix, true);
	}

	/**
	 * リソース画像を指定サイズに収まるよう縮小して読み込む
	 * 
	 * @param id
	 * @param width
	 * @param height
	 * @return bitamp
	 */
	public Bitmap getResizeResource(int id, int width, int height)
	{
		// Bitmapの設定をする
		BitmapFactory.Options options = new BitmapFactory.Options();

		// 画像がメモリに入らない場合一時的にメモリをクリアさせる
		options.inPurgeable = true;

		// 一度Bitmapをメモリに読み込み画像の大きさを取得
		options.inJustDecodeBounds = true;
		// While inJustDecodeBounds is true, decoding returns null and only fills outWidth and
		// outHeight.
		Bitmap bitmapImg = BitmapFactory.decodeResource(
		        context.getResources(), id, options);

		// 画像リサイズ
		int scaleOfWidth = options.outWidth / width + 1;
		// Integer division plus one is always at least 1. Fitting 1000x600 into 300x300 gives
		// max(4, 3) = 4. The decoder may round the sample size down to a power of two, so 4 yields
		// 250x150. A zero width or height throws ArithmeticException.
		int scaleOfHeight = options.outHeight / height + 1;
		options.inSampleSize = Math.max(scaleOfWidth, scaleOfHeight);

		// リサイズして読み込む
		options.inJustDecodeBounds = false;
		bitmapImg = BitmapFactory.decodeResource(context.getResources(), id,
		        options);

		return bitmapImg;
	}

	/**
	 * ローカルにあるbitmapの大きさを取得する
	 */
	public int[] getBitmapResourceSize(String fileName)
	{
		// Bitmapの設定をする
		BitmapFactory.Options options = new BitmapFactory.Options();

		// 一度Bitmapをメモリに読み込み画像の大きさを取得
		options.inJustDecodeBounds = true;

		// Bounds-only decode of the same path getFilePath builds; the returned bitmap is null and
		// unused. If decoding fails, the sizes read back as -1.
		Bitmap bitmapImg = BitmapFactory.decodeFile(context.getFilesDir()
		        + "/" + fileName + ".png", options);

		int width = options.outWidth;
		int height = options.outHeight;
		int[] size =
		{ width, height };

		return size;
	}

	public int getDp(float pixel)
	{
		// Adding 0.5 before truncating rounds to nearest: 75 px at density 2.0 is 37.5 + 0.5,
		// giving 38 dp.
		int dp = (int) (pixel / context.getResources().getDisplayMetrics().density + 0.5f);
		return dp;
	}

	public int getPixel(float dp)
	{
		// Rounds the same way: 3 dp at density 1.5 is 4.5 + 0.5, giving 5 px.
		int pixel = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
		return pixel;
	}

	/**
	 * AppのVersionCodeを取得
	 */
	public int getAppVersion(String myApplicationPackageName)
	{
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try
		{
			// GET_INSTRUMENTATION only adds instrumentation data; versionCode is filled either
			// way.
			info = manager.getPackageInfo(myApplicationPackageName,
			        PackageManager.GET_INSTRUMENTATION);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// A package that is not installed reads as version 0.
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * AppのVersionCodeとNameを取得
	 */

	public HashMap<String, String> getAppVersion(Context context)
	{
		// Ignores the field and queries the package of the passed context. If the lookup fails,
		// the map comes back empty and get("versionCode") gives null. A null versionName is stored
		// as the text "null".
		HashMap<String, String> hashMap = new HashMap<String, String>();

		try
		{
			PackageInfo packageInfo = context.getPackageManager()
			        .getPackageInfo(context.getPackageName(),
			                PackageManager.GET_ACTIVITIES);
			String version_code = String.valueOf(packageInfo.versionCode);
			String version_name = String.valueOf(packageInfo.versionName);
			hashMap.put("versionCode", version_code);
			hashMap.put("versionName", version_name);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Selectors for setGradation's roundType; a value outside 0 to 9 matches no case and leaves
	 * the radii array null.
	 */
	public static final int SQUARE = 0;
	public static final int UPPERLEFT = 1;
	public static final int UPPERRIGHT = 2;
	public static final int LOWERRIGHT = 3;
	public static final int LOWERLEFT = 4;
	public static final int LEFT = 5;
	public static final int RIGHT = 6;
	public static final int TOP = 7;
	public static final int BOTTOM = 8;
	public static final int ROUNDNESS = 9;

	public void setGradation(int roundType, View view, int r,
	        String headerBgColor, int height, int per)
	{
		ShapeDrawable shapeDrawable;
		// r is in dp and is turned into whole pixels; the same R also serves as padding on all
		// four sides.
		float R = (float) getPixel(r);
		float[] roundinnessArray = null;

		// 角丸いしき
		switch (roundType)
		{
		case SQUARE:
			// RoundRectShape takes eight radii as x/y pairs clockwise from top-left: top-left,
			// top-right, bottom-right, bottom-left. UPPERLEFT below fills only the first pair.
			roundinnessArray = new float[]
			{ 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case UPPERLEFT:
			roundinnessArray = new float[]
			{ R, R, 0, 0, 0, 0, 0, 0 };
			break;
		case UPPERRIGHT:
			roundinnessArray = new float[]
			{ 0, 0, R, R, 0, 0, 0, 0 };
			break;
		case LOWERRIGHT:
			roundinnessArray = new float[]
			{ 0, 0, 0, 0, R, R, 0, 0 };
			break;
		case LOWERLEFT:
			roundinnessArray = new float[]
			{ 0, 0, 0, 0, 0, 0, R, R };
			break;
		case LEFT:
			roundinnessArray = new float[]
			{ R, R, 0, 0, 0, 0, R, R };
			break;
		case RIGHT:
			roundinnessArray = new float[]
			{ 0, 0, R, R, R, R, 0, 0 };
			break;
		case TOP:
			roundinnessArray = new float[]
			{ R, R, R, R, 0, 0, 0, 0 };
			break;
		case BOTTOM:
			roundinnessArray = new float[]
			{ 0, 0, 0, 0, R, R, R, R };
			break;
		case ROUNDNESS:
			roundinnessArray = new float[]
			{ R, R, R, R, R, R, R, R };
			break;
		}

		RoundRectShape roundRectShape = new RoundRectShape(roundinnessArray,
		        null, null);
		shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.setPadding((int) R, (int) R, (int) R, (int) R);

		// グラデーションカラーセット
		shapeDrawable.getPaint().setShader(
		        new LinearGradient(0, 0, 0, height, new int[]
		        { Color.parseColor(getGradationColor(headerBgColor, per)),
		                Color.parseColor(headerBgColor) },
		                null, Shader.TileMode.CLAMP));
		// The shader set above runs vertically from y 0, in the shifted color, to y height, in
		// headerBgColor; CLAMP holds the end colors beyond that range.
		view.setBackgroundDrawable(shapeDrawable);
	}

	private String getGradationColor(String headerBgColor, int per)
	{
		// Raises each hex digit by per and caps it at F. "#336699" with per 3 gives "#6699CC"; a
		// character that is not a hex digit starts at 16 and so becomes F.
		String c = "#";
		headerBgColor = headerBgColor.replace("#", "");

		// color
		String[] rgbName =
		{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D",
		        "E", "F" };

		for (int i = 0; i < headerBgColor.length(); i++)
		{
			String inChar = headerBgColor.substring(i, i + 1);

			// 該当しない文字は16として扱う
			int hexNum = rgbName.length;
			for (int rgbNum = 0; rgbNum < rgbName.length; rgbNum++)
			{
				if (rgbName[rgbNum].equalsIgnoreCase(inChar))
				{
					hexNum = rgbNum;
					break;
				}
			}

			// パーセントに応じてhexNumを戻す
			hexNum = hexNum + per;
			// For any value of 16 or more this ends at 15.
			while (hexNum >= 16)
			{
				hexNum--;
			}

			c = c + rgbName[hexNum];
		}
		return c;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 文字列関数郡
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * ファイル名からファイルまでの絶対Pathを取得
	 * 
	 * @param fileName
	 * @return
	 */
	public String getFilePath(String fileName)
	{
		// An empty name returns "" instead of a path ending in "/.png".
		if (fileName.equals(""))
		{
			return "";
		}
		return context.getFilesDir().getPath() + "/" + fileName + ".png";
	}

	/**
	 * ファイルをSDcardに保存する
	 */
	public String savedPathInSDcard(String p)
	{
		// The result is the external path of the copy, or "" for an empty name, read-only or
		// unmounted storage, or an IOException.
		if (p.equals(""))
		{
			return "";
		}

		// sdcardMount状態
		String stateSdCard = Environment.getExternalStorageState();
		FileOutputStream os = null;

		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(stateSdCard))
		{
			// SDcardが読み込み専用のときの処理
			return "";
		} else if (Environment.MEDIA_MOUNTED.equals(stateSdCard))
		{

			try
			{

				// temp_dirを作成してその中に入れる
				String temp_dir = context.getPackageName() + ".temp";
				// The same folder path is rebuilt in deleteTempDir, so the two must stay in step.
				File mediaStorageDir = new File(Environment
				        .getExternalStoragePublicDirectory(
				                Environment.DIRECTORY_PICTURES)
				        .getCanonicalPath(), temp_dir);

				if (!mediaStorageDir.exists())
				{
					mediaStorageDir.mkdirs();
				}

				// ファイル名保存
				String fileName = p + ".png";

				File saveFile = new File(mediaStorageDir, fileName);
				// Decodes the app-private p.png and re-encodes it as PNG into memory before
				// writing.
				Bitmap bitmap = getBitmapToPng(p);

				// width*height is only the starting buffer size; the stream grows as needed.
				ByteArrayOutputStream ostream = new ByteArrayOutputStream(
				        bitmap.getWidth() * bitmap.getHeight());
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
				// bitmapをarray型に変換して、outputstreamに書き込んでゆく
				byte[] bytes = ostream.toByteArray();

				try
				{
					os = new FileOutputStream(saveFile);
					os.write(bytes);
					os.close();

					// それぞれのContentProviderのContentResolverを取得
					ContentResolver resolver = context.getContentResolver();

					// 画像情報を登録
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
					// The DATA column points MediaStore at this exact file so gallery apps can
					// list it.
					values.put(MediaStore.Images.Media.DATA, saveFile.getPath());
					resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					return saveFile.getPath();
				} catch (IOException e)
				{
					e.printStackTrace();
				} finally
				{
					try
					{
						ostream.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// Runs in finally, so this is logged even after a failed write.
					Log.i("Saved: ", saveFile.getPath());
				}

			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		return "";
	}

	/**
	 * SDcard上のtemp_dirを削除する
	 */
	public void deleteTempDir()
	{
		String stateSdCard = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(stateSdCard))
		{
			// SDcardが読み込み専用のときの処理
			return;
		} else if (Environment.MEDIA_MOUNTED.equals(stateSdCard))
		{
			// SDcardから削除する処理
			try
			{

				// temp_dirのパスを組み立てる
				String temp_dir = context.getPackageName() + ".temp";
				File mediaStorageDir = new File(Environment
				        .getExternalStoragePublicDirectory(
				                Environment.DIRECTORY_PICTURES)
				        .getCanonicalPath(), temp_dir);

				if (mediaStorageDir.exists())
				{
					// deleteQuietly removes the folder and everything in it, swallowing any
					// errors.
					FileUtils.deleteQuietly(mediaStorageDir);
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 改行文字をhtmlタグ<br>に置き換える
	 * 
	 * @param str
	 * @return String
	 */
	public String nl2br(String str)
	{
		if (str == null)
		{
			return "";
		}
		// A lone "\r" or "\n" gets one <br> in the first two calls; the third gives "\r\n" its
		// single <br>.
		str = str.replaceAll("\r(?!\n)", "<br>\r");
		str = str.replaceAll("(?<!\r)\n", "<br>\n");
		str = str.replaceAll("\r\n", "<br>\r\n");
		// Line endings stay after each tag: "a\nb\r\nc" becomes "a<br>\nb<br>\r\nc".
		return str;
	}

	/**
	 * <br>として扱えるようにHTMLタグを変換処理
	 * 
	 * @param str
	 * @return String
	 */
	public String altTags2htmlTags(String str)
	{
		if (str == null)
		{
			return "";
		}
		// "&" is restored after "<" and ">", so "##_amp_##lt;" becomes "&lt;" and not "<". Line
		// breaks are then tagged by nl2br.
		str = str.replaceAll("##_gt_##", ">");
		str = str.replaceAll("##_lt_##", "<");
		str = str.replaceAll("##_amp_##", "&");
		str = str.replaceAll("##_quot_##", "\"");
		str = str.replaceAll("##_apos_##", "'");
		str = nl2br(str);
		return str;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// NetWork系
	// /////////////////////////////////////////////////////////////////////////////

	// SDカードのパスを取得する
	private String getMount_sd()
	{

		// Takes the third field of each dev_mount or fuse_mount line in vold.fstab, without
		// duplicates. It drops the primary external path when that is not removable, keeps only
		// entries found in /proc/mounts, and returns the first one left or null. A missing fstab
		// surfaces as a RuntimeException.
		File file;
		FileInputStream fs;
		List<String> mounts = new ArrayList<String>();
		String mount_sd = null;
		Scanner sc = null;
		try
		{
			file = new File("/system/etc/vold.fstab");
			try
			{
				fs = new FileInputStream(file);
				sc = new Scanner(fs);
				while (sc.hasNextLine())
				{
					String temp = sc.nextLine();

					if (temp.startsWith("dev_mount")
					        || temp.startsWith("fuse_mount"))
					{
						temp = temp.replaceAll("\t", " ");
						String[] tmps = temp.split(" ");
						// "dev_mount sdcard /mnt/sdcard auto ..." gives "/mnt/sdcard"; tabs were
						// first turned into spaces so the split finds the field.
						temp = tmps[2];
						if (!mounts.contains(temp))
						{
							mounts.add(temp);
						}
					}
				}
			} catch (FileNotFoundException e)
			{
				throw new RuntimeException(e);
			}

		} finally
		{
			if (sc != null)
			{
				sc.close();
			}
		}

		// isExternalStorageRemovable only exists from API level 9.
		if (Build.VERSION.SDK_INT >= 9)
		{
			if (!Environment.isExternalStorageRemovable())
			{
				mounts.remove(Environment.getExternalStorageDirectory()
				        .getPath());
			}
		}
		for (int i = 0; i < mounts.size(); i++)
		{
			if (!isMounted(mounts.get(i)))
			{
				// Decrementing i after a removal makes the loop check the element that shifted
				// into this slot.
				mounts.remove(i--);
			}
		}

		if (mounts.size() > 0)
		{
			mount_sd = mounts.get(0);
		}

		return mount_sd;
	}

	// SDcardがマウントされる環境かを調べる
	public boolean isMounted(String s)
	{
		boolean mounted = false;
		Scanner sc = null;
		try
		{
			File file = new File("/proc/mounts");
			try
			{
				sc = new Scanner(new FileInputStream(file));

				while (sc.hasNextLine())
				{
					String temp = sc.nextLine();
					// contains is a substring test, so s counts as mounted when it appears
					// anywhere in a line, including inside a longer path.
					if (temp.contains(s))
					{
						mounted = true;
						break;
					}
				}
			} catch (FileNotFoundException e)
			{
				throw new RuntimeException(e);
			}
		} finally
		{
			if (sc != null)
			{
				sc.close();
			}
		}

		return mounted;
	}

	/**
	 * インターネットに接続しているかどうか？
	 * 
	 * @return
	 */
	public boolean isConnect()
	{
		boolean flag;
		ConnectivityManager cm = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network reads as not connected.
		if (cm.getActiveNetworkInfo() != null)
		{
			flag = cm.getActiveNetworkInfo().isConnected();
		} else
		{
			flag = false;
		}
		return flag;
	}

	/**
	 * Parse使用、不使用のどちらか
	 * 
	 * @return
	 */
	public boolean useParse()
	{
		// The deprecated constructor counts years from 1900.
		@SuppressWarnings("deprecation")
		Date date = new Date(2017 - 1900, 1, 27);
		// Before the fixed cutoff moment this returns true without looking at the push keys; after
		// it, true needs both keys.
		Date now = new Date();

		long msec_now = now.getTime();
		long msec_date = date.getTime();

		if (msec_now < msec_date)
		{
			return true;
		}

		if (context.getString(R.string.push_app_id) == null
		        || context.getString(R.string.push_cli_key) == null)
		{
			return false;
		}

		// Both push resource strings must be non-empty for Parse to be used.
		if (context.getString(R.string.push_app_id).equals("")
		        || context.getString(R.string.push_cli_key).equals(""))
		{
			return false;
		}
		return true;
	}
}
