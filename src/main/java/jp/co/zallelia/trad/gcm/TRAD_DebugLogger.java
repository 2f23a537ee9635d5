package jp.co.zallelia.trad.gcm;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.util.Log;

/**
 * デバッグ用Logクラスです。
 */
public class TRAD_DebugLogger{

	/**
	 * プライベートコンストラクタです。
	 */
	private TRAD_DebugLogger(){

	}


	/**
	 * インテントに格納された各データ（エクストラ情報）をデバッグログに出力します。
	 * @param tag_name ログに出力するタグ名
	 * @param intent 出力したいデータを格納したインテント
	 */
	public static void DumpExtras(String tag_name, Intent intent){
		// A null intent is ignored without logging.
		if(intent == null){
			return;
		}

		// Null extras are handled by the Bundle overload.
		DumpExtras(tag_name, intent.getExtras());
	}

	/**
	 * バンドルに格納された各データをデバッグログに出力します。
	 * @param tag_name ログに出力するタグ名
	 * @param data 出力したいデータを格納したバンドル
	 */
	public static void DumpExtras(String tag_name, Bundle data){
		if(data == null){
			return;
		}

		for( String key : data.keySet() ){

			try{
				//ここでUnParcelableが行われるので、Bundleを利用する側が独自に定義したクラスを格納した場合ここで例外
				Object object = data.get(key);
				// Nested bundles are dumped recursively under the same tag, without the parent key as
				// a prefix.
				if(object instanceof Bundle){
					DumpExtras(tag_name, (Bundle)object);
				}
				else{
					TRAD_DebugLogger.LogVerbose( tag_name , "Extra[" + key + "] :" + data.get(key) );
				}
			}
			catch(BadParcelableException e){
				// Only this key is reported, and the loop goes on with the remaining keys.
				LogWarning( tag_name, "Extra contains unknown class instance for [" + key + "]: " , e );

			}

		}
	}


	/**
	 * 指定したログ出力
	 * @param tag_name ログに出力するタグ名
	 * @param msg ログに出力するメッセージ
	 */
	public static void LogInfo( String tag_name , String msg ){
		Log.i( tag_name , msg );
	}

	/**
	 * デバッグ用のログ出力
	 * @param tag_name ログに出力するタグ名
	 * @param msg ログに出力するメッセージ
	 */
	public static void LogDebug( String tag_name , String msg ){
		Log.d( tag_name , msg );
	}

	/**
	 * Verboseログ出力
	 * @param tag_name ログに出力するタグ名
	 * @param msg ログに出力するメッセージ
	 */
	public static void LogVerbose( String tag_name , String msg ){

		Log.v( tag_name , msg );

	}

	/**
	 * 警告ログ出力
	 * @param tag_name ログに出力するタグ名
	 * @param msg ログに出力するメッセージ
	 */
	public static void LogWarning( String tag_name , String msg ){
		Log.w( tag_name , msg );

	}

	/**
	 * 警告ログ出力
	 * @param tag_name ログに出力するタグ名
	 * @param msg ログに出力するメッセージ
	 * @param e 例外
	 */
	public static void LogWarning( String tag_name , String msg, Throwable e ){
		Log.w( tag_name , msg, e );

	}

	/**
	 * エラーログ出力
	 * @param tag_name ログに出力するタグ名
	 * @param msg ログに出力するメッセージ
	 */
	public static void LogError( String tag_name , String msg ){
		Log.e( tag_name , msg );

	}


}
