package com.drasavan.ra_54_kyoya;

import android.content.Context;
import android.graphics.Bitmap;

import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.drasavan.ra_54_kyoya.xmlclass.Sections;
import com.drasavan.ra_54_kyoya.xmlclass.TopData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * UpdateImagesクラス
 */
public class UpdateImages {
	/** コンテキスト */
	private Context context;
	/** フォルダ操作クラス */
	private FileManager filemanager;
	/** 通信クラス */
	private SendServer send;

	/**
	 * コンストラクタ 
	 * @param context コンテキスト
	 * @param send 通信クラス
	 */
	public UpdateImages(Context context, SendServer send) {
		this.context = context;
		this.send = send;
		filemanager = new FileManager(context);
	}

	/**
	 * 全ての画像の更新日付チェック
	 *  @param category Category
	 */
	public void chkUpd_date_Image(Items category) {
		DBHelper dbHelper = new DBHelper(context);

		//カテゴリタイプかどうか
		if (Integer.parseInt(category.getType()) == 0) {
			//カテゴリの大バナーの画像
			ArrayList<HashMap<String, String>> data;

			//データーベースから一件とってくる
			data = dbHelper.selectUpdDate(category.getCd());

			// Index 0 marks the large banner; slider images below use 1, 2, … as their sub code,
			// counted by position so a null entry still uses up its number.
			chkDate(dbHelper, data, category.getCd(), String.valueOf(0), category.getUpd_date(),
					category.getImg_top_url());

			//カテゴリのスライダー画像の画像更新日付チェック
			if (category.getTop_list() != null) {
				int n = 0;
				for (TopData top_data : category.getTop_list().getTop_data()) {
					// n is bumped before the null checks, so a skipped slider entry keeps later
					// entries on their own positional sub codes.
					n++;
					if (top_data != null) {
						if (top_data.getImg_top_url() != null) {
							//カテゴリのスライダー画像（自分のサブCDの行と比べる）
							chkDate(dbHelper, dbHelper.selectUpdDate(category.getCd(), String.valueOf(n)),
									category.getCd(), String.valueOf(n),
									top_data.getUpd_date(), top_data.getImg_top_url());
						}
					}
				}
			}

			//カテゴリのセクションデータの画像更新日付チェック
			if (category.getSections() != null) {
				for (Sections sections : category.getSections()) {
					if (sections.getItems() != null) {
						for (Items items : sections.getItems()) {
							if (items.getCd() != null) {
								// The list filled for the category row is dropped here; from this
								// point data holds only the current item's row. The sliders above
								// used their own rows.
								data.clear();
								data = dbHelper.selectUpdDate(items.getCd());
								//バナー画像更新日付チェック
								chkDate(dbHelper, data, items.getCd(), "", items.getUpd_date(),
										items.getItem_icon_url());
							}
						}
					}
				}
			}
			// Only closed inside the type-0 branch; for other types the helper is opened and left
			// unclosed.
			dbHelper.close();
		}
	}

	/**
	 * 画像更新
	 * @param DBHelper dbHelper DBアクセスオブジェクト
	 * @param ArrayList<HashMap<String, String>> data データベースから取得したデータ
	 * @param String cd CD
	 * @param String sub_cd サブカテゴリーCD
	 * @param String upd_date 画像更新日付
	 * @param String img_url 画像URL
	 */
	private void chkDate(DBHelper dbHelper, ArrayList<HashMap<String, String>> data,
			String cd,
			String sub_cd,
			String upd_date,
			String img_url) {
		SimpleDateFormat sdf;

		// Only the first returned row is compared; any further rows for the same code are ignored.
		if (data.size() != 0) {
			try {
				//変換用フォーマット
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				//画像更新日付チェック subのupd_dateの方が新しいか
				if (sdf.parse(upd_date).compareTo(sdf.parse(data.get(0).get("date"))) > 0) {
					//新しかったら更新処理
					updateImg(cd, sub_cd, img_url);
					//更新処理
					updateImg(dbHelper, data.get(0).get("id"), cd, sub_cd, upd_date);
				}
			} catch (NullPointerException e) {
				// A null upd_date or a missing "date" value lands here: the image is downloaded and
				// the existing row takes the new date, so no second row is added.
				e.printStackTrace();
				//画像取得処理
				updateImg(cd, sub_cd, img_url);
				//日付更新処理
				updateImg(dbHelper, data.get(0).get("id"), cd, sub_cd, upd_date);
			} catch (ParseException e) {
				// An unparsable date on either side skips the update entirely, so the stored image
				// stays as it is.
				e.printStackTrace();
			}
		}

		//dbのデータが0（一度も画像取得をしてない場合）ならダウンロードする
		if (data.size() == 0) {
			//画像取得処理
			updateImg(cd, sub_cd, img_url);
			//日付追加処理
			insertImg(dbHelper, cd, sub_cd, upd_date);
		}
	}

	/**
	 * 画像更新日付チェック
	 * @param String upd_date 画像更新日付
	 * @param String cd CD
	 * @return int id データベースのID
	 */
	public int chkUpd_date(String upd_date, String cd) {
		ArrayList<HashMap<String, String>> data;
		SimpleDateFormat sdf;
		DBHelper dbHelper = new DBHelper(context);

		//データベースから一件とってくる
		data = dbHelper.selectUpdDate(cd);
		dbHelper.close();

		// Returns the row id when upd_date is newer, -1 when no row exists, and -2 when the row is
		// not older or the dates could not be compared; getImage and getYoutubeImage take these as
		// their status flag.
		if (data.size() != 0) {

			//変換用フォーマット
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				//画像更新日付チェック（DBの日付より新しければDBのIDを返す）
				if (sdf.parse(upd_date).compareTo(sdf.parse(data.get(0).get("date"))) > 0) {
					//新しかったら更新処理
					return Integer.parseInt(data.get(0).get("id"));
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Reached also when parsing failed with a row present, which then yields -2 and means no
		// update.
		if (data.size() == 0) {
			//DBに日付が無いので追加処理
			return -1;
		}
		//DBの日付更新なし
		return -2;
	}

	/**
	 * 画像DL+DB日付更新処理
	 * @param String id DBのID
	 * @param String cd CD
	 * @param String img_url 画像URL
	 * @param String upd_date DL予定画像の更新日付
	 * @param int sts 処理フラグ
	 */
	public boolean getImage(String id, String cd, String img_url, String upd_date, int sts) {
		DBHelper dbHelper = new DBHelper(context);
		// The database row is written only after the download succeeds, so a failed fetch leaves
		// the old date and the check repeats next time.
		boolean ret = updateImg(cd, "", img_url);
		if (ret) {
			// -1 inserts a new row, -2 writes nothing, and any other value updates the row with
			// that id.
			if (sts == -1) {
				//日付追加処理
				insertImg(dbHelper, cd, "", upd_date);
			} else if (sts != -2) {
				//日付更新処理
				updateImg(dbHelper, id, cd, "", upd_date);
			}
		}
		dbHelper.close();
		return ret;
	}

	/**
	 * youtubeの画像DL+DB日付更新処理
	 * @param String id
	 * @param String cd
	 * @param String mid
	 * @param String upd_date
	 * @param int flag
	 * @return
	 */
	public boolean getYoutubeImage(String id, String cd, String mid, String upd_date, int flag) {
		DBHelper dbHelper = new DBHelper(context);
		boolean ret = updateYoutubeImg(cd, mid);
		if (ret) {
			// Uses the same flag values as getImage: -1 insert, -2 skip, anything else update by
			// id.
			if (flag == -1) {
				//日付追加処理
				insertImg(dbHelper, cd, "", upd_date);
			} else if (flag != -2) {
				//日付更新処理
				updateImg(dbHelper, id, cd, "", upd_date);
			}
		}
		dbHelper.close();
		return ret;
	}

	/**
	 * エリアのバナー画像更新処理
	 * @param String cd エリアCD
	 * @param String sub_cd サブCD
	 * @param String url 画像URL
	 * @return boolean 画像取得成功/失敗判定用
	 */
	private boolean updateImg(String cd, String sub_cd, String url) {
		Bitmap orgbmp;
		int width, height;
		boolean ret = false;
		FileManager fileManager = new FileManager(context);

		//サブCDがあれば画像URLからファイル名を決める
		if (sub_cd != null && !sub_cd.equals("")) {
			// With a non-empty sub code the file is named from the URL rather than from cd, so
			// sliders of one category do not overwrite each other.
			cd = fileManager.getImageFileName(url);
		}

		//画面の大きさを取得
		width = fileManager.getDisplayWidth();
		height = fileManager.getDisplayHeight();

		//画像ダウンロードしてBitmapに変換
		orgbmp = send.getImages(url, width, height);

		//画像ダウンロードできたかをチェック
		if (orgbmp != null) {
			//ダウンロードできたらpngに変換し、保存
			fileManager.setBitmapToPng(orgbmp, cd);
			//クローズ処理
			if ((orgbmp != null) && (!orgbmp.isRecycled())) {
				// The bitmap is freed right after being written out; it must not be used once this
				// method returns.
				orgbmp.recycle();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Youtubeサムネイル画像更新処理
	 * @param cd
	 * @param mid
	 * @return
	 */
	private boolean updateYoutubeImg(String cd, String mid) {
		boolean ret = false;
		Bitmap orgbmp;
		FileManager fileManager = new FileManager(context);

		//Youtubeサムネイル画像取得
		orgbmp = send.getYoutubeThumbnail(mid);

		//画像ダウンロードできたかをチェック
		if (orgbmp != null) {
			//ダウンロードできたらpngに変換し、保存
			fileManager.setBitmapToPng(orgbmp, cd);
			//クローズ処理
			if ((orgbmp != null) && (!orgbmp.isRecycled())) {
				orgbmp.recycle();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * DBに日付追加
	 * @param DBHelper dbHelper
	 * @param String cd
	 * @param String sub_cd
	 * @param String date
	 */
	private void insertImg(DBHelper dbHelper, String cd, String sub_cd, String date) {
		HashMap<String, String> d;
		//日付追加処理
		d = new HashMap<String, String>();
		d.put("cd", cd);
		// sub_cd must not be null; an empty string leaves the sub_cd column out of the row.
		if (!sub_cd.equals("")) {
			d.put("sub", sub_cd);
		}
		d.put("date", date);
		dbHelper.insertUpdDate(d);
	}

	/**
	 * DBの日付更新
	 * @param DBHelper dbHelper
	 * @param String id
	 * @param String cd
	 * @param String sub_cd
	 * @param String date
	 */
	private void updateImg(DBHelper dbHelper, String id, String cd, String sub_cd, String date) {
		HashMap<String, String> d;
		//日付更新処理
		d = new HashMap<String, String>();
		d.put("id", id);
		d.put("cd", cd);
		// As in insertImg, an empty sub_cd means no sub key is sent.
		if (!sub_cd.equals("")) {
			d.put("sub", sub_cd);
		}
		d.put("date", date);
		dbHelper.updateUpdDate(d);
	}
}
