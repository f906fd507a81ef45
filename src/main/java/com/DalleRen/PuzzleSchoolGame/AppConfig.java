package com.DalleRen.PuzzleSchoolGame;

/**
 * Holds the ids that MiJiaSDKUtil uses for both the OAuth login and the Miot app configuration.
 */
public class AppConfig {
	/**
	 * OAUTH_APP_ID OAuth appId ,接入小米登陆需要在开发者中心新建一个手机应用申请的应用id.
	 * */
	public static long OAUTH_APP_ID = 0L;
 
	/**
	 * OAUTH_APP_KEY 小米米家分配的APP Key
	 * */
	public static String OAUTH_APP_KEY = "YOUR_APP_KEY";

    /**
     * OAUTH_REDIRECT_URI 回调地址,和开发者中心新建应用时输入的回调地址保持一致
     * */
	public static  String OAUTH_REDIRECT_URI = "http://www.xiaomi.com/mijiasdk";
}
