/*
 * Sends form-style POST requests and GET downloads over HttpURLConnection, and turns the responses
 * into parsed XML objects, string maps, bitmaps, byte arrays or files on disk. A relative url is
 * joined to a base address. For getXml, setMember and getGenericXml, that base comes from the
 * shared TopActivity.accessPoint. When it is empty, these methods first post a lookup request
 * through a second SendServer's getAccessPoint, store the returned base, and give up if that
 * lookup did not answer HTTP 200. Results flow back to callers through return values, the public
 * httpStatusCode field and several TopActivity static fields (accessPoint, offLine, member,
 * member_parse_segment). Errors are caught and logged rather than thrown.
 */
package com.drasavan.ra_54_kyoya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.drasavan.ra_54_kyoya.xmlclass.MemberParseSegment;
import com.drasavan.ra_54_kyoya.xmlclass.MemberParseSegmentList;
import com.drasavan.ra_54_kyoya.xmlclass.Members;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;
import com.drasavan.ra_54_kyoya.xmlclass.UseCoupon;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendServer {
	/**
	 * Levels 13 and 19 bound the range 14 to 19 inclusive in which every request sends
	 * "Connection: close", so the server ends the connection after each response instead of
	 * keeping it for reuse.
	 */
	private static final int VERSION_CODES_HONEYCOMB_MR2 = 13;
	private static final int VERSION_CODES_KITKAT = 19;
	private Context context;
	/**
	 * Either an absolute http(s) address, used as is, or a path that is appended to a base
	 * address.
	 */
	private String url;
	/**
	 * Form fields joined into the request body; the download methods ignore it.
	 */
	private HashMap<String, String> postData;
	private FileManager filemanager = null;
	/**
	 * Base address used only by getGeofenceResult; getXml and getGenericXml use a local variable
	 * of the same name instead.
	 */
	private String accessPoint = null;

	/**
	 * Zero until a response code is read. After a failed lookup it holds the lookup's own code.
	 */
	public int httpStatusCode = 0;

	/**
	 * Leaves url and postData null; the download methods take their address as an argument and
	 * never read them.
	 */
	public SendServer() {
		this.context = RepeatAppApplication.getContext();
		filemanager = new FileManager(context);
	}

	public SendServer(Context context, String url, HashMap<String, String> postData) {
		this.context = context;
		this.url = url;
		this.postData = postData;
		filemanager = new FileManager(context);
	}

	public SendServer(String url, HashMap<String, String> postData) {
		this.context = RepeatAppApplication.getContext();
		this.url = url;
		this.postData = postData;
		filemanager = new FileManager(context);
	}

	/**
	 * Resolves the target address, posts postData, and reads the whole body into one string. It
	 * then parses that string with the Simple XML Persister into MyMakeApp. When the reply carries
	 * a member and a maintenance value of 0, it replaces the locally cached copy of the XML.
	 * Returns null after a failed lookup, a network error or a parse error.
	 */
	public MyMakeApp getXml() {
		HttpURLConnection connection = null;
		InputStream in = null;
		ExtensionBufferedReader reader = null;
		MyMakeApp result = null;
		// Cleared so that a code left over from an earlier call on this instance is not reported.
		httpStatusCode = 0;
		String accessPoint = TopActivity.accessPoint;
		try {
			// Sent as field d: "a" on the first lookup ever made, "" once the app_started marker
			// file exists.
			String type = "a";
			URL methodUrl;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				methodUrl = new URL(url);
			} else {
				// The lookup runs only while the shared base is null or empty.
				if (accessPoint == null || accessPoint.equals("")) {
					String getSetUrl = context.getString(R.string.get_url);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("a", context.getString(R.string.a));
					data.put("b", context.getString(R.string.b));
					// The stored text comes back as a list, and only its first entry is sent.
					if (filemanager.getStringToText(context.getString(R.string.c)) != null) {
						data.put("c", filemanager.getStringToText(context.getString(R.string.c)).get(0));
					}

					// The marker is written during the first lookup, so every later lookup sends
					// an empty type.
					if (!filemanager.fileExists(context.getString(R.string.app_started))) {
						//始めての起動の場合
						filemanager.setStringToText("started", context.getString(R.string.app_started));
					} else {
						type = "";
					}
					data.put("d", type);
					String geoMemberCode = "";
					if (filemanager.fileExists(context.getString(R.string.geo_member_code))) {
						geoMemberCode = filemanager.getStringToText(context.getString(R.string.geo_member_code)).get(0);
					}
					data.put("e", geoMemberCode);
					String restartFlag = "1";
					data.put("f", restartFlag);
					// getAccessPoint returns "" when the reply parsed but had no url, and null
					// when the request itself failed.
					SendServer getServer = new SendServer(context, getSetUrl, data);
					accessPoint = getServer.getAccessPoint();
					// Stored before the status check. An empty result therefore leaves the base
					// unset, and the next call repeats the lookup.
					TopActivity.accessPoint = accessPoint;
					// A lookup that threw inside getAccessPoint leaves its code at 0, so this
					// branch also returns null with httpStatusCode 0.
					if (getServer.httpStatusCode != HttpURLConnection.HTTP_OK) {
						httpStatusCode = getServer.httpStatusCode;
						return null;
					}
				}
				// Plain concatenation: base "B/" and url "list.php" give "B/list.php", so the
				// separator must come from one side or the other.
				methodUrl = new URL(accessPoint + url);
			}

			connection = (HttpURLConnection) methodUrl.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}

			// Below API 8 this turns off keep-alive for every HttpURLConnection in the process,
			// not just this one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			// Pairs are joined as key=value with "&" in HashMap iteration order, e.g. {a=1, b=2}
			// gives "a=1&b=2" or "b=2&a=1". Values are written as given, so callers must pass them
			// already form-encoded. An empty map sends an empty body.
			Set<Map.Entry<String, String>> entries = postData.entrySet();
			String post = "";
			for (Map.Entry<String, String> entry : entries) {
				if (!post.equals("")) {
					post += "&";
				}
				post += entry.getKey() + "=" + entry.getValue();
			}
			// Closing the PrintStream closes the request body before the response is requested.
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(post);
			ps.close();
			in = connection.getInputStream();

			// Line breaks are dropped because the lines are appended with no separator.
			reader = new ExtensionBufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String xml = sb.toString();

			// Removes a leading byte order mark, which would otherwise come before the XML
			// declaration and make parsing fail.
			if (xml.startsWith("\uFEFF")) {
				xml = xml.substring(1);
			}

			// getInputStream throws for error statuses, so such replies end in the IOException
			// handler with httpStatusCode still 0.
			httpStatusCode = connection.getResponseCode();

			result = null;
			try {
				Serializer serializer = new Persister();
				// Encodes to UTF-8 and decodes with the default charset, which is UTF-8 on
				// Android, so the text stays the same.
				String xmlString = new String(xml.getBytes("UTF-8"));
				result = serializer.read(MyMakeApp.class, xmlString);

				//取得したXMLを保存
				if (result != null && result.getMember() != null) {
					// A maintenance value that is missing or not numeric throws here. The handler
					// below then sets offLine, yet the already parsed result is still returned.
					int maintenance = Integer.parseInt(result.getMaintenance());
					// The order matters: the database copy and the old file are removed before the
					// new file is written, so the cache holds only this reply.
					if (maintenance == 0) {
						//DBファイルを削除
						DBHelper dbh = new DBHelper(context);
						dbh.dropXML();
						dbh.close();
						//XMLファイルを削除
						filemanager.fileDelete(context.getString(R.string.save_mymakeapp));
						//XMLファイルに保存
						filemanager.setStringToText(xmlString, context.getString(R.string.save_mymakeapp));
					}
				}
			} catch (Exception e) {
				Log.d("getXml", e.toString());
				// A parse failure is treated like a network failure and marks the app as offline.
				TopActivity.offLine = true;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			TopActivity.offLine = true;
		} catch (IOException e) {
			e.printStackTrace();
			TopActivity.offLine = true;
		} finally {
			// If closing the reader throws, the remaining closes in this block are skipped.
			try {
				if (reader != null)
					reader.close();
				if (in != null)
					in.close();
				if (connection != null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Posts postData to url, which must be absolute because no base is added here. It parses the
	 * reply as MyMakeApp and returns its url. The result is "" when the reply parsed without a
	 * non-empty url or failed to parse, and null after a malformed address or an IO error.
	 * httpStatusCode is not reset here, so a new instance reports 0 when the request fails.
	 */
	public String getAccessPoint() {
		HttpURLConnection connection = null;
		InputStream in = null;
		BufferedReader reader = null;
		String result = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			Set<Map.Entry<String, String>> entries = postData.entrySet();
			String post = "";
			for (Map.Entry<String, String> entry : entries) {
				if (!post.equals("")) {
					post += "&";
				}
				post += entry.getKey() + "=" + entry.getValue();
			}
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(post);
			ps.close();
			in = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// Here the code is read before the body, unlike getXml.
			httpStatusCode = connection.getResponseCode();
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String xml = sb.toString();

			if (xml.startsWith("\uFEFF")) {
				xml = xml.substring(1);
			}

			try {
				Serializer serializer = new Persister();
				String xmlString = new String(xml.getBytes("UTF-8"));
				MyMakeApp myMakeApp = serializer.read(MyMakeApp.class, xmlString);
				if (myMakeApp != null && myMakeApp.getUrl() != null && !myMakeApp.getUrl().equals("")) {
					result = myMakeApp.getUrl();
				}
			} catch (Exception e) {
				Log.d("getAccessPoint", e.toString());
				TopActivity.offLine = true;
			}
			// Turning a missing url into "" lets callers tell "answered without an address" apart
			// from a null network failure.
			if (result == null) {
				result = "";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			TopActivity.offLine = true;
		} catch (IOException e) {
			e.printStackTrace();
			TopActivity.offLine = true;
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (in != null)
					in.close();
				if (connection != null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * The map passed in acts as a template: a tag in the reply fills a value only when a key of
	 * that name already exists, and all other tags are ignored. The response stream is parsed
	 * directly with XmlPullParser. Coupon and segment lists found in the reply are published to
	 * TopActivity after the connection is closed. Returns the same map, now modified, or null when
	 * the base lookup fails.
	 */
	public HashMap<String, String> setMember(HashMap<String, String> result) {
		HttpURLConnection connection = null;
		InputStream in = null;
		List<UseCoupon> use_coupons = null;
		List<MemberParseSegmentList> parse_segments = null;
		try {
			URL methodUrl;

			String type = "a";
			if (url.startsWith("http://") || url.startsWith("https://")) {
				methodUrl = new URL(url);
			} else {
				// Unlike getXml, this reads and writes TopActivity.accessPoint directly, with no
				// local copy.
				if (TopActivity.accessPoint == null || TopActivity.accessPoint.equals("")) {
					String getSetUrl = context.getString(R.string.get_url);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("a", context.getString(R.string.a));
					data.put("b", context.getString(R.string.b));
					if (filemanager.getStringToText(context.getString(R.string.c)) != null) {
						data.put("c", filemanager.getStringToText(context.getString(R.string.c)).get(0));
					}
					if (!filemanager.fileExists(context.getString(R.string.app_started))) {
						//始めての起動の場合
						filemanager.setStringToText("started", context.getString(R.string.app_started));
					} else {
						type = "";
					}

					data.put("d", type);
					String geoMemberCode = "";
					if (filemanager.fileExists(context.getString(R.string.geo_member_code))) {
						geoMemberCode = filemanager.getStringToText(context.getString(R.string.geo_member_code)).get(0);
					}
					data.put("e", geoMemberCode);
					String restartFlag = "1";
					data.put("f", restartFlag);
					SendServer getServer = new SendServer(context, getSetUrl, data);
					// Stored before the status check, as in getXml.
					TopActivity.accessPoint = getServer.getAccessPoint();
					if (getServer.httpStatusCode != HttpURLConnection.HTTP_OK) {
						httpStatusCode = getServer.httpStatusCode;
						return null;
					}
				}
				methodUrl = new URL(TopActivity.accessPoint + url);
			}

			connection = (HttpURLConnection) methodUrl.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			Set<Map.Entry<String, String>> entries = postData.entrySet();
			String post = "";
			for (Map.Entry<String, String> entry : entries) {
				if (!post.equals("")) {
					post += "&";
				}
				post += entry.getKey() + "=" + entry.getValue();
			}
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(post);
			ps.close();
			in = connection.getInputStream();

			// The code is taken before parsing, because parsing reads the body from the stream.
			httpStatusCode = connection.getResponseCode();
			try {
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(in, "UTF-8");
				int event = pullParser.getEventType();
				UseCoupon useCoupon = null;
				MemberParseSegmentList segment_list = null;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String tag = pullParser.getName();
						// A container tag creates its list, and after that the child tags are
						// recognised. For example,
						// <use_coupon><coupon_no>5</coupon_no><change_no>1</change_no><change_flg>0</change_flg></use_coupon>
						// adds one UseCoupon holding 5, 1 and 0.
						if (tag.equals("use_coupons")) {
							use_coupons = new ArrayList<UseCoupon>();
						} else if (tag.equals("member_parse_segment")) {
							parse_segments = new ArrayList<MemberParseSegmentList>();
						} else if (use_coupons != null && tag.equals("use_coupon")) {
							useCoupon = new UseCoupon();
						} else if (use_coupons != null && tag.equals("coupon_no")) {
							useCoupon.setCoupon_no(pullParser.nextText());
						} else if (use_coupons != null && tag.equals("change_no")) {
							useCoupon.setChange_no(pullParser.nextText());
						} else if (use_coupons != null && tag.equals("change_flg")) {
							// Adding the coupon at change_flg means change_flg must come after
							// coupon_no and change_no, or those later values go into an object
							// that is already in the list.
							useCoupon.setChange_flg(pullParser.nextText());
							use_coupons.add(useCoupon);
						} else if (parse_segments != null && tag.equals("segment_list")) {
							segment_list = new MemberParseSegmentList();
						} else if (parse_segments != null && tag.equals("segment_key")) {
							// Each segment_list object is added when its segment_key arrives, so
							// each object carries one key.
							segment_list.setSegment_key(pullParser.nextText());
							parse_segments.add(segment_list);
						} else {
							// Replacing the value of an existing key is not a structural change to
							// the HashMap, and the loop breaks right away, so the iteration stays
							// valid.
							Set<Map.Entry<String, String>> data = result.entrySet();
							for (Map.Entry<String, String> d : data) {
								if (d.getKey().equals(tag)) {
									// nextText moves the parser to the matching end tag, and
									// next() below steps past it.
									result.put(d.getKey(), pullParser.nextText());
									break;
								}
							}
						}
					}
					event = pullParser.next();
				}
			} catch (NullPointerException e) {
				Log.d("setMember", e.toString());
			} catch (Exception e) {
				Log.d("setMember", e.toString());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (connection != null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Runs after the connection is closed and even when parsing stopped early. A Members
		// object is created when none exists yet.
		if (use_coupons != null) {
			if (TopActivity.member == null) {
				TopActivity.member = new Members();
			}
			TopActivity.member.setUse_coupon(use_coupons);
		}
		if (parse_segments != null) {
			MemberParseSegment segment = new MemberParseSegment();
			segment.setSegment_list(parse_segments);
			// Replaces the whole shared segment object each time the reply contains
			// member_parse_segment.
			TopActivity.member_parse_segment = segment;
		}

		return result;
	}

	/**
	 * Downloads the image bytes and decodes them twice. The first pass reads only the dimensions;
	 * the second decodes a scaled-down bitmap that fits within the given bounds. Returns null for
	 * a status other than 200, a network error or a decode error.
	 */
	public Bitmap getImages(String photo, int maxDpWidth, int maxDpHeight) {

		HttpURLConnection con = null;
		InputStream is = null;
		Bitmap bitmap = null;
		httpStatusCode = 0;
		try {
			con = (HttpURLConnection) new URL(photo).openConnection();
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				con.setRequestProperty("Connection", "close");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			con.connect();
			is = con.getInputStream();

			httpStatusCode = con.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				byte[] bytes = null;
				try {
					bytes = this.getBytes(is);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					// This pass only fills outWidth and outHeight; no pixels are allocated.
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);

					// Example: a 1000x600 image with bounds 300x300 gives max(1000/300+1,
					// 600/300+1) = max(4, 3) = 4. A 200x100 image gives 1, which is full size. The
					// decoder rounds other values down to a power of two, e.g. 3 becomes 2. Zero
					// bounds throw ArithmeticException, which is caught below and leaves the
					// result null.
					opt.inSampleSize = Math.max((opt.outWidth / maxDpWidth) + 1, (opt.outHeight / maxDpHeight) + 1);

					opt.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
				} catch (Exception e) {
					Log.d("getImages", e.toString());
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (con != null)
					con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	//youtubeサムネイル取得
	public Bitmap getYoutubeThumbnail(String id) {
		// Uses URL.openStream, so httpStatusCode is not touched. The id is inserted into the path
		// as given. Any malformed address or IO error returns null.
		InputStream is = null;
		try {
			is = new URL("https://i.ytimg.com/vi/" + id + "/1.jpg").openStream();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			Bitmap ret = BitmapFactory.decodeStream(is, null, opt);
			return ret;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return null;
	}

	/**
	 * Same GET setup as getImages, but it returns the raw body bytes when the status is 200 and
	 * null otherwise.
	 */
	public byte[] getFile(String photo) {

		HttpURLConnection con = null;
		InputStream is = null;
		byte[] buffer = null;
		httpStatusCode = 0;
		try {
			con = (HttpURLConnection) new URL(photo).openConnection();

			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				con.setRequestProperty("Connection", "close");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			con.connect();

			is = con.getInputStream();
			httpStatusCode = con.getResponseCode();
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				try {
					buffer = this.getBytes(is);
				} catch (Exception e) {
					Log.d("getFile", e.toString());
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (con != null)
					con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return buffer;
	}

	/**
	 * Copies the stream in 1 KB chunks into memory. A read error partway is logged, and the bytes
	 * read so far are still returned, so the result is never null.
	 */
	private byte[] getBytes(InputStream _is) {
		byte[] buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream bos = new BufferedOutputStream(baos);
		try {
			int read = 0;
			byte[] buffer1 = new byte[1024];
			while ((read = _is.read(buffer1)) != -1) {
				bos.write(buffer1, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Taken only after the flush in finally, so bytes still held by the BufferedOutputStream
		// are included.
		buffer = baos.toByteArray();

		return buffer;
	}

	/**
	 * Streams the response into downloadPath. The result is set to true once a 200 response has been
	 * opened; only a write failure or a close failure resets it to false.
	 */
	public boolean getPDFFile(String photo, String downloadPath) {

		HttpURLConnection con = null;
		InputStream is = null;
		boolean isSave = false;
		OutputStream fos = null;
		httpStatusCode = 0;
		try {
			con = (HttpURLConnection) new URL(photo).openConnection();

			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				con.setRequestProperty("Connection", "close");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			con.connect();

			is = con.getInputStream();
			httpStatusCode = con.getResponseCode();
			// Only a 200 response is written to downloadPath, so only it counts as saved.
			isSave = httpStatusCode == HttpURLConnection.HTTP_OK;
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
				try {
					// Overwrites any existing file at this path. A file partly written before a
					// failure is left in place.
					fos = new FileOutputStream(downloadPath);
					int read = 0;
					byte[] buffer1 = new byte[1024];
					while ((read = is.read(buffer1)) != -1) {
						fos.write(buffer1, 0, read);
					}
				} catch (Exception e) {
					Log.d("getFile", e.toString());
					isSave = false;
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The file is closed before the network stream, so written data reaches disk even
				// if a later close throws.
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
				if (con != null)
					con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				isSave = false;
			}
		}

		return isSave;
	}

	/**
	 * Gets its base address from the instance field or the stored geo_access_point file, not from
	 * TopActivity. It posts postData and collects six known tags into a new map. Returns an empty
	 * map on every failure, never null.
	 */
	public HashMap<String, String> getGeofenceResult() {

		HashMap<String, String> result = new HashMap<String, String>();

		HttpURLConnection connection = null;
		InputStream in = null;
		BufferedReader reader = null;

		httpStatusCode = 0;
		try {
			// The address loaded from the file stays in the field, so later calls on the same
			// instance skip the file read.
			if (accessPoint == null || accessPoint.equals("")) {
				if (filemanager == null) {
					filemanager = new FileManager(RepeatAppApplication.getContext());
				}
				if (filemanager.fileExists(context.getString(R.string.geo_access_point))) {
					String tempAccessPoint = filemanager.getStringToText(context.getString(R.string.geo_access_point)).get(0);
					// With no stored address, no request is made and httpStatusCode stays 0.
					if (tempAccessPoint == null) {
						Log.e("geofencing", "could not get an access point url.");
						return result;
					}
					accessPoint = tempAccessPoint;
					Log.v("geofencing", "got an access point url.");
				}
			}
			URL methodUrl;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				methodUrl = new URL(url);
			} else {
				methodUrl = new URL(accessPoint + url);
			}

			connection = (HttpURLConnection) methodUrl.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			Set<Map.Entry<String, String>> entries = postData.entrySet();
			String post = "";
			for (Map.Entry<String, String> entry : entries) {
				if (!post.equals("")) {
					post += "&";
				}
				post += entry.getKey() + "=" + entry.getValue();
			}
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(post);
			ps.close();
			in = connection.getInputStream();

			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));// 返ってきた入力ストリームを読み込む
			String s = "";
			String line;
			while ((line = reader.readLine()) != null) { // 入力ストリームを一行ずつ読んで、変数sに「今まで読み込んだ部分」＋「新たに読み込んだ1行」をセット。全部読んだら抜け出す
				s = s + line;
			}

			if (s.startsWith("\uFEFF")) {
				s = s.substring(1);
			}

			httpStatusCode = connection.getResponseCode();
			try {
				XmlPullParser pullParser = Xml.newPullParser();
				// Parses the whole body from a string, because the stream has already been read.
				pullParser.setInput(new StringReader(s));
				int event = pullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String tag = pullParser.getName();
						if (tag != null) {
							// Only these six tags are kept. When a tag repeats, the last value
							// wins.
							if (tag.equals("result") || tag.equals("geo_key") || tag.equals("msg") || tag.equals("geo_index") || tag.equals("color") || tag.equals("is_notification")) {
								String value = pullParser.nextText();
								// The check keeps every map value non-null; an empty element gives
								// "".
								if (value == null) {
									value = "";
								}
								result.put(tag, value);
							}
						}
					}
					event = pullParser.next();
				}
			} catch (XmlPullParserException e) {
				Log.d("getGeofenceResult", e.toString());
			} catch (Exception e) {
				Log.d("getGeofenceResult", e.toString());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (in != null)
					in.close();
				if (connection != null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Same address resolution and parsing as getXml, but it sends an explicit form Content-Type
	 * and connects explicitly. It never touches the local XML cache or the offLine flag. Returns
	 * the parsed object, or null on any failure.
	 */
	public MyMakeApp getGenericXml() {
		HttpURLConnection connection = null;
		InputStream in = null;
		ExtensionBufferedReader reader = null;
		MyMakeApp result = null;
		httpStatusCode = 0;
		String accessPoint = TopActivity.accessPoint;
		try {
			String type = "a";
			URL methodUrl;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				methodUrl = new URL(url);
			} else {
				if (accessPoint == null || accessPoint.equals("")) {
					String getSetUrl = context.getString(R.string.get_url);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("a", context.getString(R.string.a));
					data.put("b", context.getString(R.string.b));
					if (filemanager.getStringToText(context.getString(R.string.c)) != null) {
						data.put("c", filemanager.getStringToText(context.getString(R.string.c)).get(0));
					}
					if (!filemanager.fileExists(context.getString(R.string.app_started))) {
						//始めての起動の場合
						filemanager.setStringToText("started", context.getString(R.string.app_started));
					} else {
						type = "";
					}
					data.put("d", type);

					String geoMemberCode = "";
					if (filemanager.fileExists(context.getString(R.string.geo_member_code))) {
						geoMemberCode = filemanager.getStringToText(context.getString(R.string.geo_member_code)).get(0);
					}
					data.put("e", geoMemberCode);
					String restartFlag = "1";
					data.put("f", restartFlag);
					SendServer getServer = new SendServer(context, getSetUrl, data);
					accessPoint = getServer.getAccessPoint();
					TopActivity.accessPoint = accessPoint;
					if (getServer.httpStatusCode != HttpURLConnection.HTTP_OK) {
						httpStatusCode = getServer.httpStatusCode;
						return null;
					}
				}
				methodUrl = new URL(accessPoint + url);
			}

			connection = (HttpURLConnection) methodUrl.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Tells the server the body is form data in UTF-8.
			connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			if (Build.VERSION.SDK_INT > VERSION_CODES_HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= VERSION_CODES_KITKAT) {
				Log.i("OSA030", "set connection is closed.");
				connection.setRequestProperty("Connection", "close");
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			Set<Map.Entry<String, String>> entries = postData.entrySet();
			String post = "";
			for (Map.Entry<String, String> entry : entries) {
				if (!post.equals("")) {
					post += "&";
				}
				post += entry.getKey() + "=" + entry.getValue();
			}

			// The headers are fixed once connected; setting a request property after this throws
			// IllegalStateException.
			connection.connect();
			PrintStream ps = new PrintStream(connection.getOutputStream());
			ps.print(post);
			ps.close();
			in = connection.getInputStream();

			reader = new ExtensionBufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String xml = sb.toString();

			if (xml.startsWith("\uFEFF")) {
				xml = xml.substring(1);
			}

			httpStatusCode = connection.getResponseCode();

			result = null;
			try {
				Serializer serializer = new Persister();
				String xmlString = new String(xml.getBytes("UTF-8"));
				result = serializer.read(MyMakeApp.class, xmlString);
			} catch (Exception e) {
				Log.d("getGenericXml", e.toString());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (in != null)
					in.close();
				if (connection != null)
					connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
