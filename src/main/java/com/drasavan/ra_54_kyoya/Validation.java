package com.drasavan.ra_54_kyoya;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	Validationクラス
 *
 */
public class Validation {
	/** コンテキスト */
	private Context context;
	/** エラーメッセージ */
	private String errMsg;

	/** コンストラクタ */
	public Validation(Context context) {
		this.context = context;
		this.errMsg = "";
	}

	/**
	 * エラーメッセージの取得
	 * @return エラーメッセージ
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * 空白チェック
	 * @param param チェック対象項目
	 * @param item 項目名
	 */
	public void chkBlank(String param, String item) {
		if (param.equals("")) {
			// Each message ends with ideographic spaces as it is appended; callers read the
			// combined text through getErrMsg.
			setErrMsg(item + "を入力してください。" + "\u3000\u3000\u3000\u3000\u3000");
		}
	}

	/**
	 * ASCIIチェック
	 * @param param チェック対象項目
	 * @param item 項目名
	 */
	public void chkASCII(String param, String item) {
		if (param != null && param.length() != 0) {
			String pattern = "^[a-zA-Z0-9\\-_@]+$";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(param);
			// Allows only ASCII letters, digits, '-', '_' and '@'; for example "a_b@1" passes
			// while "a.b" fails.
			if (!param.equals("") && !m.matches()) {
				setErrMsg(item + "は半角英数字、および記号（ハイフン、アンダースコア、アットマーク）で入力してください。" + "\u3000\u3000\u3000");
			}
		}
	}

	/**
	 * 不正文字チェック
	 * @param param チェック対象項目
	 */
	public void chkIlliegalCharacter(String param) {
		if (param != null && param.length() != 0) {
			//[]()<>:;@,&=
			String pattern = "[\\[\\]\\(\\)<>:;@,&=]+";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(param);

			// find() rejects the value if any single listed character appears anywhere, such as
			// "a=b".
			if (m.find()){
				setErrMsg("使用できない文字が含まれています。" + "\u3000\u3000\u3000\u3000\u3000");
			}
		}
	}

	/**
	 * 文字数チェック
	 * @param param チェック対象項目
	 * @param leng 限界文字数
	 * @param item 項目名
	 */
	public void chkLeng(String param, int leng, String item) {
		// Checks the length in UTF-16 units; an empty string always passes and a null throws.
		if (param.length() != 0 && param.length() > leng) {
			setErrMsg(item + "は" + leng + "文字以内で入力してください。" + "\u3000\u3000\u3000\u3000\u3000");
		}
	}

	/**
	 * メールチェック
	 * @param param チェック対象項目
	 * @param item 項目名
	 */
	public void chkMail(String param, String item) {
		if (param != null && param.length() != 0) {
			String pattern = "[\\w\\.\\-]+@(?:[\\w\\-]+\\.)+[\\w\\-]+";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(param);
			if (!param.equals("") && !m.matches()) {
				setErrMsg(item + "が不正です。" + "\u3000\u3000\u3000\u3000\u3000");
			}
		}
	}

	/**
	 * tel,fax入力チェック
	 * @param param チェック対象項目
	 * @param item 項目名
	 */
	public void chkTel(String param, String item) {
		if (param != null && param.length() != 0) {
			String pattern = "^[0-9]+$";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(param);

			int MIN = 10;
			int MAX = 13;
			// Digits only, then a length of 10 to 13; the first rule that fails gives the one
			// message added.
			if(!m.matches()){
				setErrMsg(context.getString(R.string.MSG_ERR_INPUT_NUMERIC, item));
			}else if(param.length() < MIN){
				setErrMsg(context.getString(R.string.MSG_ERR_INPUT_UNDER_LENGTH, item, MIN));
			}else if(param.length() > MAX){
				setErrMsg(context.getString(R.string.MSG_ERR_INPUT_UPPER_LENGTH, item, MAX));
			}
		}
	}

	/**
	 * 桁数チェック
	 * @param param チェック対象項目
	 * @param digit 限界文字数
	 * @param item 項目名
	 */
	public void chkDigit(String param, int digit, String item) {
		// Requires exactly digit characters unless the value is empty; null throws.
		if (!param.equals("") && param.length() != digit) {
			setErrMsg(item + "は" + digit + "桁で入力してください。" + "\u3000\u3000\u3000\u3000\u3000");
		}
	}

	/**
	 * 数字チェック
	 * @param param チェック対象項目
	 * @param item 項目名
	 */
	public void chkNum(String param, String item) {
		String sPattern = "^[0-9]+$";
		Pattern p = Pattern.compile(sPattern);
		Matcher m = p.matcher(param);
		if (!param.equals("") && !m.matches()) {
			setErrMsg(item + "は半角数字で入力してください。" + "\u3000\u3000\u3000\u3000\u3000");
		}
	}

	/**
	 * 選択空白チェック
	 * @param param チェック対象項目
	 * @param item 項目名
	 */
	public void chkBlankSelect(String param, String item) {
		if (param.equals("")) {
			setErrMsg(item + "を選択してください。" + "\u3000\u3000\u3000\u3000\u3000");
		}
	}

	/**
	 * 選択チェック
	 * @param param チェック対象項目
	 * @param unselected 未選択時の値
	 * @param item 項目名
	 * @param sex メッセージ用の文言
	 */
	public void chkNonSelected(int param, int unselected, String item, String sex) {
		if (param == unselected) {
			setErrMsg(context.getString(R.string.member_gender_validate, item, sex));
		}
	}

	/**
	 * エラーメッセージの設定
	 * @param msg 登録するエラーメッセージ
	 */
	private void setErrMsg(String msg) {
		// Messages gather on separate lines until the instance is thrown away; nothing clears
		// them.
		if (!errMsg.equals("")) {
			errMsg += "\n";
		}
		errMsg += msg;
	}
}
