/*
 * Gathers the app's fixed values in one class: business codes, request-method names sent as plain
 * text, Activity request codes, Intent extra and SharedPreferences keys, server status codes and
 * base URLs. Every member is static, so callers read them as Constant.NAME and never create an
 * instance. DEV_STATUS is the only field that is not final. Primitive and String constants built
 * from literals are compile-time constants, so javac copies their values into the classes that use
 * them, and those classes must be recompiled after a change. The storage paths call Environment
 * and are computed once, when the class is first loaded.
 */
package com.caltatia.mmsh.config;

import android.os.Environment;

/**
 * 常量类
 */
public class Constant {
	/**
	 * Not final, so this is one process-wide value that any code may reassign, and every reader
	 * sees the latest write; it starts at 0.
	 */
	public static int DEV_STATUS = 0;

	/**
	 * Concatenating the File returned by getExternalStorageDirectory() uses its path string, so
	 * the result is that root followed by "/qinzi_tempfigure.jpg". Because of the method call this
	 * is not a compile-time constant and is fixed when the class initialises.
	 */
	public static final String TEMP_IMAGE_FILE_LOCATION = //临时图片地址
			Environment.getExternalStorageDirectory() + "/qinzi_tempfigure.jpg";
	/**
	 * Points into the Pictures/BottleRunCustomCamera subfolder; nothing in this class creates that
	 * folder, so a writer must make sure it exists before saving there.
	 */
	public static final String IMAGE_FILE_LOCATION = //临时图片地址
			Environment.getExternalStorageDirectory() + "/Pictures/BottleRunCustomCamera/temppic.jpg";
	public static final String ENCODING_UTF8 = "utf-8";
	/**
	 * Business codes are distinct ints between 257 and 278, but they are not declared in numeric
	 * order (IMG is 260 and WORD is 261; FOCUS is 264 and TAG_QUERY is 265). Values 266 to 271 are
	 * not assigned here, so check the whole list before adding a code.
	 */
	public static final int LOGIN_BUSINESS = 257; 	//登录
	public static final int REGISTER_BUSINESS = 258; 	//注册
	public static final int SAVE_USERICON_BUSINESS = 259; 	//保存用户头像
	public static final int WORD_SHARED_BUSINESS = 261; 	//文字分享
	public static final int IMG_SHARED_BUSINESS = 260; 	//图片分享
	public static final int PERSONAL_BUSINESS = 262; 	//个人中心
	public static final int USERSTORAGEBUSINESS = 263; 	//用户信息存储
	public static final int TAG_QUERY_BUSINESS = 265; 	//查询标签
	public static final int FOCUS_BUSINESS = 264; 	//获取关注数
	/**
	 * Value 272 sits after the 266 to 271 gap, and THIRD_USER_QUERY to BUDDY continue from it as
	 * 273 to 278.
	 */
	public static final int ACTION_TWO_BUSINESS = 272;
	public static final int THIRD_USER_QUERY_BUSINESS = 273; 	//第三方对用户的查询
	public static final int THIRD_KNOWLED_BUSINESS = 274; 	//查询知识详情
	public static final int REPORT_BUSINESS = 275; 	//举报
	public static final int INVITE_BUSINESS = 276; 	//邀请
	public static final int COMMENT_BUSINESS = 277; 	//评论
	public static final int BUDDY_BUSINESS = 278; 	//将食物推荐给好友
	/**
	 * 999 stands well outside the 0 to 5 group indices in TAG_GROUP_INDEX, so it cannot collide
	 * with a real group index.
	 */
	public static final int TAG_GROUP_INDEX_999 = 999; 	//全部标签分组编号

    /**
     * Index 0 is width and index 1 is height. final fixes only the array reference; its elements
     * can still be assigned.
     */
    public static final int[] CAMERA_IMG_WIDTH_HEIGHT = {640, 640}; //照相获取图片长、宽
    public static final String THIRD_ICON_IMAGE_FILE_LOCATION =
			Environment.getExternalStorageDirectory() + "/Pictures/BottleRunCustomCamera/third_icon.jpg";//临时图片地址
	/**
	 * Same [width, height] layout as CAMERA_IMG_WIDTH_HEIGHT, at 44 by 44.
	 */
	public static final int[] ICON_IMG_WIDTH_HEIGHT = {44, 44}; //获取图片长、宽

	/**
	 * Request codes must differ from each other so onActivityResult can tell the results apart.
	 * The chain gives GALLERY 32, CAMERA 48, CAMERA_APP 49 (48 + 1), DEALED_PIC 52, PRAISE 53 (52
	 * + 1) and CENTER_INFO 54 (53 + 1).
	 */
	public static final int ACTIVITY_RESULT_REQUEST_CODE_GALLERY = 32;
	public static final int ACTIVITY_RESULT_REQUEST_CODE_CAMERA = 48;
	public static final int ACTIVITY_RESULT_REQUEST_CODE_CAMERA_APP =
			ACTIVITY_RESULT_REQUEST_CODE_CAMERA + 1;
	public static final int ACTIVITY_REQUEST_CODE_DEALED_PIC = 52;

	/**
	 * Derived by adding 1, so changing DEALED_PIC from 52 to 60 would move PRAISE to 61 and
	 * CENTER_INFO to 62.
	 */
	public static final int ACTIVITY_RESULT_REQUEST_CODE_PRAISE = ACTIVITY_REQUEST_CODE_DEALED_PIC + 1;
	public static final int ACTIVITY_RESULT_CENTER_INFO_CODE = ACTIVITY_RESULT_REQUEST_CODE_PRAISE + 1;

    /** 分享 -- 发给谁, 0 白宝器 ,1 微信 ,2 微信朋友圈 ,3 QQ ,4 QQ空间 ,5 新浪微博*/
	public static final int[] SHARED_TO_TYPE = {0, 1, 2, 3, 4, 5};

	/**
	 * Name of the local database file, used as a bare file name with no directory.
	 */
	public static final String DB_FILE_QINZI = "qinzi.db";
    /**
     * Ends in "taskId=", so callers append the task id directly, e.g. 42 gives
     * "...task.html?taskId=42"; the id is not URL-encoded here.
     */
    public static final String THIRD_TASK_SHARED_URL = "http://backend.babyserver.example/shareds/task.html?taskId=";

	public static final String BUDDY_RECOMMENDED = "buddy_recommended";

    /**
     * Unlike the query-style share URLs, this one ends in "/", so whatever is appended becomes a
     * path segment.
     */
    public static final String THIRD_BUDDY_URL = "http://backend.babyserver.example/shareds_v2/download.html/";

/** 分享 -- 分享类型,0 白宝器用户 ,1 官方帖子 ,2 第三方帖子*/
    public static final int[] SHARED_TYPE = {0, 1, 2};


    /**
     * Method-name strings are matched as exact text. Several values differ from their constant
     * names, such as USER_UPDATE_FIGURE being "user_icon_update" and the _TOW and _ONE keys using
     * "follower" and "followee", so search by value as well as by name.
     */
    public static final String USER_LOGIN = "user_login"; // 登录
    public static final String USER_REGISTER = "user_register"; // 注册
    public static final String USER_SHARED_ADD = "user_shared_add"; // 分享
    public static final String USER_SHARED_DETAIL = "user_shared_detail"; // 分享详情
    public static final String USER_SHARED_DETAIL_STATICS = "user_shared_detail_statics"; // 查询SharedId在redis中存储的stagin，statics字段数据
    public static final String USER_SHARED_COMMENT_QUERY = "user_shared_comment_query"; // 查询SharedId评论
    public static final String USER_SHARED_COMMENT_ADD = "user_shared_comment_add"; // 保存评论

    public static final String USER_STATISTICS_QUERY = "user_statistics_query"; // 查询积分和徽章
    public static final String USER_SHARED_PRIVATE_PUBLISH = "user_shared_private_publish"; // 根据shared_id 改变发布状态
    public static final String USER_SHARED_PRAISE = "user_shared_praise"; // 保存用户赞
    public static final String USER_SHARED_DELETE = "user_shared_delete"; // 删除分享的记录
    public static final String USER_SHARED_COMMENT_CANCEL = "user_shared_comment_cancel"; // 取消评论点赞
    public static final String USER_SHARED_PRAISE_CANCEL = "user_shared_praise_cancel"; // 取消帖子点赞
    public static final String USER_SHARED_PRAISE_QUERY = "user_shared_praise_query"; // 帖子点赞查询


    public static final String USER_CENTER_SHARED_QUERY_LISTVIEW = "user_center_shared_query_listview"; // 个人中心 -- 带时间轴查询
    public static final String USER_CENTER_SHARED_QUERY_GRIDVIEW = "user_center_shared_query_gridview"; // 个人中心 -- 瀑布流查询
    public static final String USER_CENTER_LANDMARK_QUERY = "user_center_landmark_query"; // 个人中心 -- 个人足迹
    public static final String USER_BABY_DETAIL = "user_baby_detail"; // 用户基本信息
    public static final String USER_BASEINFO = "user_baseinfo"; // 获取用户基本信息
    public static final String USER_BASEINFO_UPDATE = "user_baseinfo_update"; // 修改用户基本信息
    public static final String USER_UPDATE_FIGURE = "user_icon_update"; // 修改用户头像
    public static final String USER_LANDMARK_QUERY = "user_landmark_query"; // 根据条件查询landmark
    public static final String USER_LANDMARK_FAVORITE_QUERY = "user_landmark_favorite_query"; // 查询当前用户的喜好
    public static final String USER_FRIENDS_FOLLOW_QUERY = "user_friends_follow_query"; // 查询好友列表
    public static final String USER_FRIENDS_FOLLOW_QUERY_TOW = "user_friends_follower_query_tow"; // 专门针对查好友列表方案二

    public static final String USER_FRIENDS_FOLLOW = "user_friends_follow"; // 加关注
    public static final String USER_FRIENDS_FOLLOW_CANCEL = "user_friends_follow_cancel"; // 取消关注
    public static final String USER_FRIENDS_FOLLOW_QUERY_ONE = "user_friends_followee_query_one"; // 单条件查询该用户是否关注了被查询者
	public static final String USER_FRIENDS_FOLLOW_PRAISE = "user_friends_follow_praise";
	public static final String USER_FRIENDS_FOLLOW_CANCEL_PRAISE = "user_friends_follow_cancel_praise";

    public static final String USER_FANS_QUERY = "user_fans_query"; // 判断是否关注了自己
    public static final String USER_FANS_OTHER_QUERY = "user_fans_other_query"; // 获取粉丝接口
    public static final String USER_BLACKLIST_ADD = "user_blacklist_add"; // 设置黑名单
    public static final String USER_BLACKLIST_CANCEL = "user_blacklist_cancel"; // 取消黑名单
	public static final String USER_FRIENDS_FOLLOW_QUERY_PRAISE_USER = "user_friends_follow_query_praise_user"; // 查询关注该心情点赞用户们是否被当前用户关注

    //tag分组索引
	public static final int[] TAG_GROUP_INDEX = {0, 1, 2, 3, 4, 5};   //默认
    /**
     * Stage values are the strings "0", "1" and "2", not ints, so compare them with equals.
     */
    public static final String[] STAGE = {"0", "1", "2"};   //阶段传值

    public static final int TAG_ID_HEIGHT = 10113;
    public static final int TAG_ID_WEIGHT = 10114;

    /**
     * Relationship types are digit strings "0" to "4", where "4" selects all rather than naming a
     * single relation.
     */
    public static final String RELATIONSHIP_TYPE_0 = "0";   //自己
    public static final String RELATIONSHIP_TYPE_1 = "1";   //配偶
    public static final String RELATIONSHIP_TYPE_2 = "2";   //父母
    public static final String RELATIONSHIP_TYPE_3 = "3";   //爷爷奶奶，外公外婆
    public static final String RELATIONSHIP_TYPE_4 = "4";   //全部

    /**
     * 60 * 60 * 1000 is 3,600,000 ms, one hour. The product is computed in int, which it fits,
     * before being widened to long.
     */
    public static final long PUSH_EXPIRATION_TIME_INTERVAL = 60 * 60 * 1000;

	public static final String TASK_INVITE = "task_invite"; // 知识任务 邀请好友分享

    public static final String MARK_FLAG = "1"; //网络标识符 话语
    /**
     * Each third-party share URL ends in "=" and is completed by appending an id; the two .jsp
     * links use a different host from the .html ones.
     */
    public static final String THIRD_SHARED_URL = "http://203.0.113.10/app/shared/index.jsp?shared_id="; //第三方链接
    public static final String THIRD_TEXT_SHARED_URL = "http://backend.babyserver.example/shareds/textShared.html?textSharedId="; //第三方泡贴
    public static final String THIRD_IMG_SHARED_URL = "http://backend.babyserver.example/shareds/shared.html?imgSharedId="; //第三方图贴
    public static final String THIRD_KNOWLEDGE_SHARED_URL = "http://backend.babyserver.example/shareds/bottlelog.html?knowledgeId="; //第三方知识
    public static final String THIRD_SHARED_USER_URL = "http://203.0.113.10/app/shared/sharedme.jsp?user_id="; //第三方 个人中心
	public static final String APP_HOME_INFO = "app_home_info"; // 首页接口

	/**
	 * Result codes 1 (image) and 2 (text) tell which kind of post finished.
	 */
	public static final int PERSONAL_RESULT_IMG = 1;  //图片成功
	public static final int PERSONAL_RESULT_TEXT = 2; //文字成功
	public static final String ACTIVITY_RESULT_CENTER_INFO_TAB_CODE = "activity_result_center_info_tab_code"; //中心滑动

    /**
     * The publish flag is "1" for private and "2" for public; there is no "0" state.
     */
    public static final String PUBLISH_FLAG_SCRECT = "1"; //私密
    public static final String PUBLISH_FLAG_OPEN = "2"; //公开
    public static final String KNOWLE_ARTILE = "knowle_artile"; //文字详情

    public static final String APP_INFORM_AGAINST = "app_inform_against"; //举报 借口
	public static final String PRAISE_LIST_WIDTH_H = "praise_list_width_h";
	public static final String AREA_DATA_JSON = "area.json";

    /**
     * Follow-state strings for praise queries are "1" for following and "0" for not following.
     */
    public static final String PRAISE_QUERY_FOLLOW_YES = "1";
    public static final String PRAISE_QUERY_FOLLOW_NO = "0";

	/**
	 * Each HANDLER_MSG_WHAT_n equals n (0 to 11), so a Handler can tell these messages apart only
	 * by number, not by which constant was used.
	 */
	public static final int HANDLER_MSG_WHAT_0 = 0;
	public static final int HANDLER_MSG_WHAT_1 = 1;
	public static final int HANDLER_MSG_WHAT_2 = 2;
	public static final int HANDLER_MSG_WHAT_3 = 3;
	public static final int HANDLER_MSG_WHAT_4 = 4;
	public static final int HANDLER_MSG_WHAT_5 = 5;
	public static final int HANDLER_MSG_WHAT_6 = 6;
	public static final int HANDLER_MSG_WHAT_7 = 7;
	public static final int HANDLER_MSG_WHAT_8 = 8;
	public static final int HANDLER_MSG_WHAT_9 = 9;
	public static final int HANDLER_MSG_WHAT_10 = 10;
	public static final int HANDLER_MSG_WHAT_11 = 11;




    /**
     * These are display labels in Chinese text, while USER_GENDER_TYPE_* below are the codes "0"
     * and "1"; the two sets are not interchangeable.
     */
    public static final String BABY_GENDER_BOYS = "男孩";
    public static final String BABY_GENDER_GIRLS = "女孩";

    public static final String USER_GENDER_TYPE_BOYS = "0"; //用户性别 -- 男
    public static final String USER_GENDER_TYPE_GIRLS = "1"; //用户性别 -- 女

    public static final String LAYOUT_PERSONALIN_FORMATION = "personalin_formation"; //个人信息
    public static final String LAYOUT_PERSONALIN_FORMATION_TOW = "personalin_formation_tow"; //个人信息
    public static final String LAYOUT_INVITE_FRIEND = "invite_friend"; //邀请好友
    public static final String LAYOUT_BLACK_LIST = "black_list"; //黑名单列表
    public static final String LAYOUT_VERSION_UPDATE = "version_update"; //版本更新
    public static final String LAYOUT_FEEDBACK = "feedback"; //用户反馈
    public static final String LAYOUT_ENCOURAGE = "encourage"; //鼓励一下
    public static final String LAYOUT_SHARE_PRODUCT = "share_product"; //给喜欢的产品分享
    public static final String LAYOUT_CHANGE_PHONE = "change_phone"; //修改手机号第一步
    public static final String LAYOUT_CHANGE_PHONE_TOW = "change_phone_Tow"; //修改手机号第二步
    public static final String LAYOUT_CHANGE_PASSWORD = "change_password"; //修改密码
    public static final String LAYOUT_TERMS_USE = "terms_use"; //使用条约
    public static final String LAYOUT_ABOUT_PRODUCT = "about_product"; //关于产品
    public static final String LAYOUT_USER_HELP = "user_help"; //用户帮助
    public static final String LAYOUT_VERSION_INTRODUCED = "version_introduced"; //新版介绍

    /**
     * A comment's parent id of "-1" marks a top-level comment; it is a string, so compare with
     * equals, not ==.
     */
    public static final String COMMENT_ROOT_PID = "-1"; //根目录

    /**
     * SharedPreferences keys. Data saved under a key is found only by that exact string, so
     * renaming a value such as "objecid" makes existing saved values unreachable.
     */
    public static final String SP_KEY_ACCESS_TOKEN = "access_token"; //key
    public static final String SP_KEY_CURRENT_USER_OBJECTID = "objecid"; //objectid
    public static final String SP_KEY_CURRENT_USER_BABY_ID = "baby_id"; //baby_id
    public static final String SP_KEY_CURRENT_USER_NAME = "user_name"; //username
    public static final String SP_KEY_CURRENT_USER_ICON = "user_icon"; //user_icon
	public static final String SP_KEY_CURRENT_TYPE = "current_type";
	public static final String SP_KEY_SECRET_KEY = "secret_key";

    public static final String STORAGE_SAVE = "save";
    public static final String STORAGE_ALL = "all";
    public static final String STORAGE_GENDER = "gender";
    public static final String STORAGE_ICON = "icon";
    public static final String STORAGE_ADDRESS = "address";
    public static final String STORAGE_AGE = "age";

	public static final String BUDDY_CONTACTS = "buddy_contacts";

    /**
     * The SharedPreferences file name that the SP_ and FOCUS_ keys belong to; a different name
     * opens a separate, empty store.
     */
    public static final String SHARED_PREFERENCE_NAME = "keegoo_baby";
    public static final String FOCUS_FANS_PRAOSE = "focus_fans_praose"; //关注-- 粉丝-- 赞
    public static final String FOCUS_FANS_PRAOSE_KNOW = "focus_fans_praose_know"; //关注-- 粉丝-- 赞 --知道了
    public static final String FOCUS_FANS_PRAOSE_KNOW_USER = "focus_fans_praose_know_user"; //关注-- 粉丝-- 记录点击知道的用户

	/**
	 * Up to 100 cached items, compared with the database cache boundary of 10 on the next line.
	 */
	public static final int CACHE_SIZE_LIMIT = 100; //缓存数量上限
	public static final int DB_LIMIT = 10; //数据库缓存边界值

    public static final String PUBLIC_SECRECT_KEY = "YOUR_PUBLIC_SECRET_KEY"; //公共密钥

    public static final String SP_FOCUSFANS_USER_ID = "sp_focusfans_user_id";	//存储全部关注及粉丝用户id

    public static final String PERSONAL_USER = "user";  //父级
    public static final String PERSONAL_SHARED = "shared"; //带时间轴
    public static final String PERSONAL_TEXT = "text"; //图标
    public static final String PERSONAL_GRID = "grid";  //瀑布流
    public static final String PERSONAL_LIST = "list";  //列表
    public static final String PERSONAL_FOLLOWER = "follower";  //粉丝
    public static final String PERSONAL_FOLLOWEE = "followee";  //关注
    public static final String PERSONAL_FOLLOW = "addfollowee";  //加关注
    public static final String PERSONAL_DELFOLLOW = "delfollowee";  //取消关注
    public static final String PERSONAL_CURRENTUSERFOLLOWEE= "currentuserfollowee";  //当前用户是否关注该人
    public static final String PERSONAL_DIRECTIONAL_QUERY = "directional_query_follwer";  //定向查询，是否是当前用户的粉丝
    public static final String PERSONAL_DIRECTIONAL_QUERY_FOLLWEE = "directional_query_follwee";  //定向查询，是否是当前用户的关注
    public static final String PERSONAL_SHARED_TAG = "shared_tag";  //根据内容标签查询
    public static final String PERSONAL_OTHERS = "others";  //其他用户
    public static final String PERSONAL_BASIC = "basic";  //基本信息

    /**
     * Number of comments shown per shared item in a list (3).
     */
    public static final int SHARED_LIST_COMMENT_SIZE = 3;

	public static final String INTENT_FORWARD_SHARED_ID = "intent_forward_shared_id";
	public static final String INTENT_FORWARD_SHARED_COUNT = "intent_forward_shared_count";
    public static final String INTENT_FORWARD_USER_ID = "intent_forward_user_id";
    public static final String INTENT_FORWARD_INSTALLATION_ID = "intent_forward_installation_id";
    public static final String INTENT_FORWARD_BABY_ID = "intent_forward_BABY_id";
    public static final String INTENT_FORWARD_USER_NAME = "intent_forward_user_name";
    public static final String INTENT_FORWARD_USER_ICON = "intent_forward_user_icon";
    public static final String INTENT_FORWARD_USER_OBJECTID = "intent_forward_user_objectid";
    public static final String INTENT_FORWARD_USER_THIRDTYPE = "intent_forward_user_thirdType";
    public static final String INTENT_FORWARD_USER_SHARED = "intent_forward_user_shared";
    public static final String INTENT_FORWARD_TAG_NAME = "intent_forward_tag_name";
    public static final String INTENT_FORWARD_INTERFACE_METHOD = "intent_forward_interface_method";
    public static final String INTENT_FORWARD_INTERFACE_METHOD_TOW = "intent_forward_interface_method2";

    /**
     * Page size of 20 for list queries.
     */
    public static final int LISE_SIZE = 20;

    /**
     * Popup type codes run consecutively from 0 (ALL) to 8, one per action.
     */
    public static final int POPWINDOW_TYPE_ALL = 0; //popwindow 设置黑名单
    public static final int POPWINDOW_TYPE_BLACKLIST = 1; //popwindow 设置黑名单
    public static final int POPWINDOW_TYPE_REPORT = 2; //popwindow 举报
    public static final int POPWINDOW_TYPE_DEL = 3; //popwindow 删除
    public static final int POPWINDOW_TYPE_PUBLISH = 4; //popwindow 发布
    public static final int POPWINDOW_TYPE_QQ = 5; //popwindow qq
    public static final int POPWINDOW_TYPE_WECHAT = 6; //popwindow 微信
    public static final int POPWINDOW_TYPE_SHARE = 7; //popwindow 分享
    public static final int POPWINDOW_TYPE_XINLANG = 8; //popwindow 新浪

	/**
	 * A compile-time constant false, so javac drops code inside if (Constant.DEBUG) blocks
	 * entirely; turning it on requires a rebuild.
	 */
	public static final boolean DEBUG = false; //debug

    /**
     * Server status codes: 10000 is success, the 101xx values report duplicate registration data,
     * and 11000 is a separate error code.
     */
    public static final int STATUS_OK = 10000; //成功
    public static final int STATUS_SIGN_ERROR = 10002; //秘钥验证失败
    public static final int STATUS_EXISTED_TEL = 10101; //手机号，已经注册，重复注册
    public static final int STATUS_EXISTED_USERNAME = 10102; //用户名已经被注册，重复注册
    public static final int STATUS_EXISTED_AUTH = 10103;
    public static final int STATUS_PORT_ERROR = 11000;

	/**
	 * Birthday year bounds; END_YEAR minus START_YEAR is 200 years.
	 */
	public static final int START_YEAR = 1900; //生日起始年
	public static final int END_YEAR = 2100; //生日截至年

    /**
     * Equals HTTP_HOST plus "/router/rest" but is written as a separate literal, so a host change
     * has to be made in both places.
     */
    public static final String HTTP_URL = //发送请求的URL
            "https://203.0.113.10/router/rest";

    public static final String HTTP_HOST = //发送请求的主机
            "https://203.0.113.10";
}
