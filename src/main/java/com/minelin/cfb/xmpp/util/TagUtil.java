/*
 * Holds the string constants that other code matches by exact value; the class has no methods, so
 * it shapes behaviour only through these values. Most operations get a group of up to three
 * strings: a mixed-case request name such as "AddOrder", a key ending in RESPONSE_MODEL, BEAN or
 * bean, and an action ending in BACK_ACTION or back.action. Only the constant names link the
 * members of a group. Nothing here checks that a group is complete or that its values are unique.
 * Near the end, a few non-final static URL fields are the one piece of mutable shared state, and
 * any class can reassign them at run time.
 */
package com.minelin.cfb.xmpp.util;

/**
 * Every member is static, so code reaches them through the class name and an instance would hold
 * nothing. Each static final String is set from a literal, which makes it a compile-time constant.
 * javac copies the value into every class that reads it, so a changed value reaches other classes
 * only after they are recompiled too. Such constants can also serve as case labels in a switch on
 * a String.
 */
public class TagUtil {

	/**
	 * String.equals is case sensitive, so "UpdateMember" does not match "updatemember". A request
	 * name must be copied letter for letter, including the unusual spellings found elsewhere in
	 * this class.
	 */
	public static final String UPDATE_MEMBER = "UpdateMember";
	/**
	 * Unlike most keys, this constant's name is mixed case and identical to its value, so one text
	 * search finds both the declaration and every literal use.
	 */
	public static final String Update_Member_RESPONSE_MODEL = "Update_Member_RESPONSE_MODEL";
	public static final String Update_Member_BACK_ACTION = "com.minelin.cfb.Update_Member_BACK_ACTION";

	public static final String GET_LIST_MERCHANT = "GetListMerchant";
	public static final String GET_LIST_MERCHANT_RESPONSE_MODEL = "Get_List_Merchant_RESPONSE_MODEL";
	public static final String GET_LIST_MERCHANT_BACK_ACTION = "com.minelin.cfb.Get_List_Merchant_BACK_ACTION";

	public static final String GET_STOREEVAL = "GetStoreeval";
	public static final String GET_STOREEVAL_RESPONSE_MODEL = "Get_Storeeval_RESPONSE_MODEL";
	public static final String GET_STOREEVAL_BACK_ACTION = "com.minelin.cfb.Get_Storeeval_BACK_ACTION";

	/**
	 * The WzList group has only a request name and an action, with no result key beside it.
	 * RESPONSE_WZ_BEAN further down is a separate, unpaired constant.
	 */
	public static final String GET_WZLIST = "WzList";
	public static final String GET_WZLIST_BACK_ACTION = "com.minelin.cfb.WzList.back.action";

	/**
	 * GetCode likewise has a request name and an action, but no key for a result.
	 */
	public static final String GET_YZCODE = "GetCode";
	public static final String GET_YZCODE_BACK_ACTION = "com.minelin.cfb.GetCode.back.action";

	public static final String RES_YZM = "ResYzm";
	public static final String RES_YZM_RESPONSE_MODEL = "RES_YZM_RESPONSE_MODEL";
	public static final String RES_YZM_BACK_ACTION = "com.minelin.cfb.RES_YZM_BACK_ACTION";

	public static final String UPDATE_MOBILE = "UpdateMobile";
	public static final String UPDATE_MOBILE_RESPONSE_MODEL = "UPDATE_MOBILE_RESPONSE_MODEL";
	public static final String UPDATE_MOBILE_BACK_ACTION = "com.minelin.cfb.UPDATE_MOBILE_BACK_ACTION";
	/**
	 * There are four distinct order-update names: "UpdateOrder" here, "UpdOrder" in UPDORDER,
	 * "OrderStatus" in UPDATE_ORDER_STATUS and "UpdateOrderStatus" in UPDATEORDERSTATUS. They are
	 * different strings, so swapping one constant for another changes which name the code compares
	 * or passes on.
	 */
	public static final String UPDATE_ORDER = "UpdateOrder";
	public static final String UPDATE_ORDER_RESPONSE_MODEL = "UPDATE_ORDER_RESPONSE_MODEL";
	public static final String UPDATE_ORDER_BACK_ACTION = "com.minelin.cfb.UPDATE_ORDER_BACK_ACTION";

	/**
	 * "AddOrder" is a prefix of "AddOrderParent" in ADDORDERPARENT. A startsWith test would accept
	 * both, while equals keeps them apart.
	 */
	public static final String ADD_ORDER = "AddOrder";
	public static final String ADD_ORDER_RESPONSE_MODEL = "ADD_ORDER_RESPONSE_MODEL";
	public static final String ADD_ORDER_BACK_ACTION = "com.minelin.cfb.ADD_ORDER_BACK_ACTION";
	/**
	 * In the SP and DP groups, the keys and actions are declared before their request names.
	 * Source order does not affect the values, so each group is tied together only by the shared
	 * part of its constant names.
	 */
	public static final String DELETE_SP_RESPONSE_MODEL = "DELETE_SP_RESPONSE_MODEL";
	public static final String DELETE_SP_BACK_ACTION = "com.minelin.cfb.DELETE_SP_BACK_ACTION";
	public static final String GET_SP_RESPONSE_MODEL = "GET_SP_RESPONSE_MODEL";
	public static final String GET_SP_BACK_ACTION = "com.minelin.cfb.GET_SP_BACK_ACTION";
	public static final String ADD_SP_RESPONSE_MODEL = "ADD_SP_RESPONSE_MODEL";
	public static final String ADD_SP_BACK_ACTION = "com.minelin.cfb.ADD_SP_BACK_ACTION";
	public static final String DELETE_SP = "DeleteSp";
	public static final String GET_SP = "GetSp";
	public static final String ADD_SP = "AddSp";

	public static final String ADD_DP_RESPONSE_MODEL = "ADD_DP_RESPONSE_MODEL";
	public static final String ADD_DP_BACK_ACTION = "com.minelin.cfb.ADD_DP_BACK_ACTION";
	public static final String DELETE_DP_RESPONSE_MODEL = "DELETE_DP_RESPONSE_MODEL";
	public static final String DELETE_DP_BACK_ACTION = "com.minelin.cfb.DELETE_DP_BACK_ACTION";
	public static final String GET_DP_RESPONSE_MODEL = "GET_DP_RESPONSE_MODEL";
	public static final String GET_DP_BACK_ACTION = "com.minelin.cfb.GET_DP_BACK_ACTION";
	public static final String DELETE_DP = "DeleteDp";
	public static final String GET_DP = "GetDp";
	public static final String ADD_DP = "AddDp";

	/**
	 * The request names for login and registration sit far below, in LOGIN ("Login") and REGIST
	 * ("Regist"). The action and key values here are lower case, while most keys in this class are
	 * upper case, so they must be matched in exactly this case.
	 */
	public static final String LOGIN_BACK_ACTION = "com.minelin.cfb.login_back_action";
	public static final String LOGIN_RESPONSE_MODEL = "login_response_model";

	public static final String REGIST_BACK_ACTION = "com.minelin.cfb.regist_back_action";
	public static final String REGIST_RESPONSE_MODEL = "regist_response_model";

	/**
	 * The logout action stands alone: this class declares no logout request name or result key to
	 * go with it.
	 */
	public static final String LOGOUT_BACK_ACTION = "com.minelin.cfb.logout.back.action";

	/**
	 * These connection-state actions are also standalone, each a single dotted string with no
	 * paired request name or result key.
	 */
	public static final String NO_NETWORK_ACTION = "com.minelin.cfb.NoNetWork.back.action";

	public static final String CONNECT_SUCCESS = "com.minelin.cfb.ConnectSuccess.back.action";
	public static final String LOGIN_CONFLICT_ACTION = "com.minelin.cfb.LoginConflict.back.action";

	/**
	 * These two actions use the "com.minelin.cfb.buyer." prefix rather than plain "com.minelin.cfb.".
	 */
	public static final String ACTION_XMPP_LOGIN_SUCCESS = "com.minelin.cfb.buyer.ACTION_XMPP_LOGIN_SUCCESS";
	public static final String PUSH_MESSAGE_ACTION = "com.minelin.cfb.buyer.PushMessage.back.action";

	public static final String UPDATE_PASSWORD = "UpdatePassword";
	public static final String UPDATE_PASSWORD_RESPONSE_MODEL = "UPDATE_PASSWORD_RESPONSE_MODEL";
	public static final String UPDATE_PASSWORD_BACK_ACTION = "com.minelin.cfb.UPDATE_PASSWORD_BACK_ACTION";

	/**
	 * "GetAddress" is a different request name from the "FindAddress" held by ADDRESSMANAGEQUERY
	 * further down. The two groups share no value.
	 */
	public static final String GET_ADDRESS = "GetAddress";
	public static final String GET_ADDRESS_RESPONSE_MODEL = "GET_ADDRESS_RESPONSE_MODEL";
	public static final String GET_ADDRESS_BACK_ACTION = "com.minelin.cfb.GET_ADDRESS_BACK_ACTION";
	/**
	 * The middle string of this group ends in BEAN, not RESPONSE_MODEL. Both suffixes occur across
	 * the class, so code must use whichever constant its own group declares.
	 */
	public static final String UPDORDER = "UpdOrder";
	public static final String UPDORDER_BEAN = "UPDORDER_BEAN";
	public static final String UPDORDER_BACK_ACTION = "com.minelin.cfb.UPDORDER_BACK_ACTION";

	/**
	 * Although the constant is named UPDATE_ORDER_STATUS, its request value is just "OrderStatus".
	 * Searching for the value "UpdateOrderStatus" finds UPDATEORDERSTATUS instead, which is a
	 * separate group with its own action and key.
	 */
	public static final String UPDATE_ORDER_STATUS = "OrderStatus";
	public static final String UPDATE_ORDER_STATUS_RESPONSE_MODEL = "UPDATE_ORDER_STATUS_RESPONSE_MODEL";
	public static final String UPDATE_ORDER_STATUS_BACK_ACTION = "com.minelin.cfb.UPDATE_ORDER_STATUS_BACK_ACTION";
	public static final String GET_PHOTO = "GetPhoto";
	public static final String GET_PHOTO_RESPONSE_MODEL = "GET_PHOTO_RESPONSE_MODEL";
	public static final String GET_PHOTO_BACK_ACTION = "com.minelin.cfb.GET_PHOTO_BACK_ACTION";
	/**
	 * "SearchOrder" is a prefix of both "SearchOrders" (SEARCH_ORDERS) and "SearchOrderListView"
	 * (SEARCHORDERLISTVIEW). Only an exact comparison tells the three apart.
	 */
	public static final String SEARCH_ORDER = "SearchOrder";
	public static final String SEARCH_ORDER_RESPONSE_MODEL = "SEARCH_ORDER_RESPONSE_MODEL";
	public static final String SEARCH_ORDER_BACK_ACTION = "com.minelin.cfb.SEARCH_ORDER_BACK_ACTION";
	/**
	 * The value keeps the constant's spelling "Deail". Any code that compares against it must use
	 * the same letters, because a differently spelled name would be a different string.
	 */
	public static final String GET_ORDER_DEAIL = "GetOrderDeail";
	public static final String GET_ORDER_DEAIL_BACK_ACTION = "com.minelin.cfb.GET_ORDER_DEAIL_BACK_ACTION";
	public static final String GET_ORDER_DEAIL_RESPONSE_MODEL = "GET_ORDER_DEAIL_RESPONSE_MODEL";

	public static final String GET_LIST_ORDER_STATUS = "GetListOrderStatus";
	public static final String GET_LIST_ORDER_STATUS_BACK_ACTION = "com.minelin.cfb.GET_LIST_ORDER_STATUS_BACK_ACTION";
	public static final String GET_LIST_ORDER_STATUS_RESPONSE_MODEL = "GET_LIST_ORDER_STATUS_RESPONSE_MODEL";

	/**
	 * The action and key in this group are written entirely in lower case, unlike the upper-case
	 * form most groups use. Match them as written.
	 */
	public static final String SEARCH_MEMBER = "SearchMember";
	public static final String SEARCH_MEMBER_BACK_ACTION = "com.minelin.cfb.search_member_back_action";
	public static final String SEARCH_MEMBER_RESPONSE_MODEL = "search_member_response_model";

	public static final String GET_PRODUCT_CATEGORY = "GetProductCategory";
	public static final String GET_PRODUCT_CATEGORY_RESPONSE_MODEL = "GET_PRODUCT_CATEGORY_RESPONSE_MODEL";
	public static final String GET_PRODUCT_CATEGORY_BACK_ACTION = "com.minelin.cfb.GET_PRODUCT_CATEGORY_BACK_ACTION";
	/**
	 * "GetProductList" is a prefix of "GetProductListSpecification" in
	 * GET_PRODUCT_LIST_SPECIFICATION. Their action strings, by contrast, differ before either one
	 * ends.
	 */
	public static final String GET_PRODUCT_LIST = "GetProductList";
	public static final String GET_PRODUCT_LIST_RESPONSE_MODEL = "GET_PRODUCT_LIST_RESPONSE_MODEL";
	public static final String GET_PRODUCT_LIST_BACK_ACTION = "com.minelin.cfb.GET_PRODUCT_LIST_BACK_ACTION";
	/**
	 * The value writes "details" with a lower-case d, as "GetProductdetails", and
	 * GETPRODUCTDETAILSSPECIFICATION uses the same form. Matching with equals requires exactly
	 * this case.
	 */
	public static final String GET_PRODUCT_DETAILS = "GetProductdetails";
	public static final String GET_PRODUCT_DETAILS_RESPONSE_MODEL = "GET_PRODUCT_DETAILS_RESPONSE_MODEL";
	public static final String GET_PRODUCT_DETAILS_BACK_ACTION = "com.minelin.cfb.GET_PRODUCT_DETAILS_BACK_ACTION";
	public static final String ADD_EVALUATION = "AddEvaluation";
	public static final String ADD_EVALUATION_RESPONSE_MODEL = "ADD_EVALUATION_RESPONSE_MODEL";
	/**
	 * This action has no "com.minelin.cfb." prefix, unlike almost every other action here. Code that
	 * matches on it needs this exact string.
	 */
	public static final String ADD_EVALUATION_BACK_ACTION = "ADD_EVALUATION_BACK_ACTION";

	public static final String ADD_FEEDBACK = "AddFeedback";
	public static final String ADD_FEEDBACK_RESPONSE_MODEL = "ADD_FEEDBACK_RESPONSE_MODEL";
	public static final String ADD_FEEDBACK_BACK_ACTION = "com.minelin.cfb.ADD_FEEDBACK_BACK_ACTION";

	/**
	 * The spelling "Categroy" runs through all three values of this group. The action and key end
	 * in title-case "_Back_Action" and "_Bean" rather than either all-caps or all-lower form.
	 */
	public static final String SELECTCATEGROY = "SelectCategroy";
	public static final String SELECTCATEGROY_BACK_ACTION = "com.minelin.cfb.SelectCategroy_Back_Action";
	public static final String SELECTCATEGROY_BEAN = "SelectCategroy_Bean";

	public static final String GETPRODUCTREVIEWS = "GetProductReviews";
	public static final String GETPRODUCTREVIEWS_BACK_ACTION = "com.minelin.cfb.GetProductReviews_Back_Action";
	public static final String GETPRODUCTREVIEWS_BEAN = "GetProductReviews_Bean";

	public static final String SEARCH_ORDERS = "SearchOrders";
	public static final String SEARCH_ORDERS_RESPONSE_MODEL = "SEARCH_ORDERS_RESPONSE_MODEL";
	public static final String SEARCH_ORDERS_BACK_ACTION = "com.minelin.cfb.SEARCH_ORDERS_BACK_ACTION";

	public static final String GET_COMMODITY_CLASS = "GetCommodityClass";
	public static final String GET_COMMODITY_CLASS_RESPONSE_MODEL = "GET_COMMODITY_CLASS_RESPONSE_MODEL";
	public static final String GET_COMMODITY_CLASS_BACK_ACTION = "com.minelin.cfb.GET_COMMODITY_CLASS_BACK_ACTION";

	public static final String GET_CATEGORY = "GetCategory";
	public static final String GET_CATEGORY_RESPONSE_MODEL = "GET_CATEGORY_RESPONSE_MODEL";
	public static final String GET_CATEGORY_BACK_ACTION = "com.minelin.cfb.GET_CATEGORY_BACK_ACTION";

	/**
	 * Despite its BEAN ending, LIST_MESSAGE_BEAN is itself a request name, "ListMessageBean", with
	 * its own key and action. It is a separate group from GET_MESSAGELIST below.
	 */
	public static final String LIST_MESSAGE_BEAN = "ListMessageBean";
	public static final String LIST_MESSAGE_BEAN_RESPONSE_MODEL = "LIST_MESSAGE_BEAN_RESPONSE_MODEL";
	public static final String LIST_MESSAGE_BEAN_BACK_ACTION = "com.minelin.cfb.LIST_MESSAGE_BEAN_BACK_ACTION";

	public static final String ADDCOMMODITYREVIEW = "AddCommodityReview";
	public static final String ADDCOMMODITYREVIEW_BACK_ACTION = "com.minelin.cfb.AddCommodityReview_back_action";
	public static final String ADDCOMMODITYREVIEW_BEAN = "AddCommodityReview_bean";

	public static final String ADDBUSINESSREVIEW = "AddBusinessReview";
	public static final String ADDBUSINESSREVIEW_BACK_ACTION = "com.minelin.cfb.AddBusinessReview_back_action";
	public static final String ADDBUSINESSREVIEW_BEAN = "AddBusinessReview_bean";
	public static final String ACCOUNTPAY = "AccountPay";
	public static final String ACCOUNTPAY_BACK_ACTION = "com.minelin.cfb.AccountPay_back_action";
	public static final String ACCOUNTPAY_BEAN = "AccountPay_bean";
	/**
	 * This group's key and action values read "GET_MESSAGE_..." without the "LIST" in their
	 * constant names. A search by value therefore needs the shorter text.
	 */
	public static final String GET_MESSAGELIST = "GetMessagelist";
	public static final String GET_MESSAGELIST_RESPONSE_MODEL = "GET_MESSAGE_RESPONSE_MODEL";
	public static final String GET_MESSAGELIST_BACK_ACTION = "com.minelin.cfb.GET_MESSAGE_BACK_ACTION";

	public static final String ADDREVIEWFORBASE = "AddReviewForBase";
	public static final String ADDREVIEWFORBASE_BACK_ACTION = "com.minelin.cfb.addreviewforbase_back_action";
	public static final String ADDREVIEWFORBASE_BEAN = "addreviewforbase_bean";
	/**
	 * This group and the GetJmsType group name their three roles with the prefixes INAME_,
	 * RESPONSE_ and ACTION_ instead of suffixes. The roles themselves match the other groups.
	 */
	public static final String INAME_GetJms = "GetJms";
	public static final String RESPONSE_GetJms = "RESPONSE_GetJms";
	public static final String ACTION_GetJms = "com.minelin.cfb.GetJms.back.action";

	/**
	 * "GetJms" is a prefix of "GetJmsType", so only an exact comparison separates the two request
	 * names.
	 */
	public static final String INAME_GetJmsType = "GetJmsType";
	public static final String RESPONSE_GetJmsType = "RESPONSE_GetJmsType";
	public static final String ACTION_GetJmsType = "com.minelin.cfb.GetJmsType.back.action";

	public static final String ADDCOMPANYREVIEWFORBASE = "AddCompanyReviewForBase";
	public static final String ADDCOMPANYREVIEWFORBASE_BACK_ACTION = "com.minelin.cfb.addcompanyreviewforbase_back_action";
	public static final String ADDCOMPANYREVIEWFORBASE_BEAN = "addcompanyreviewforbase_bean";

	public static final String CREATEPAYMENTORDER = "CreatePaymentOrder";
	public static final String CREATEPAYMENTORDER_BACK_ACTION = "com.minelin.cfb.CreatePaymentOrder_back_action";
	public static final String CREATEPAYMENTORDER_BEAN = "CreatePaymentOrder_bean";
	public static final String SHOWAD = "ShowAd";
	public static final String SHOWAD_RESPONSE_MODEL = "SHOWAD_RESPONSE_MODEL";
	public static final String SHOWAD_BACK_ACTION = "com.minelin.cfb.SHOWAD_BACK_ACTION";
	public static final String GETADLIST = "GetAdList";
	public static final String GETADLIST_RESPONSE_MODEL = "GETADLIST_RESPONSE_MODEL";
	public static final String GETADLIST_BACK_ACTION = "com.minelin.cfb.GETADLIST_BACK_ACTION";
	/**
	 * The spelling "Acount" carries into all three values. The key has a double underscore before
	 * "response_model"; the FINDACCOUNTINFO and GETMEMBERACCOUNTINFO keys share that double
	 * underscore, while the FINDACOUNTPASSWORD key has a single one.
	 */
	public static final String UPDATEACOUNTPASSWORD = "UpdateAcountPassword";
	public static final String UPDATEACOUNTPASSWORD_BACK_ACTION = "com.minelin.cfb.UpdateAcountPassword_back_action";
	public static final String UPDATEACOUNTPASSWORD_RESPONSE_MODEL = "UpdateAcountPassword__response_model";
	public static final String FINDCOMMENTGOODSBYORDER = "FindCommentGoodsByOrder";
	public static final String FINDCOMMENTGOODSBYORDER_BACK_ACTION = "com.minelin.cfb.FindCommentGoodsByOrder_back_action";
	public static final String FINDCOMMENTGOODSBYORDER_BEAN = "FindCommentGoodsByOrder_bean";
	public static final String SEARCHCATEGORYLIST = "SearchCategoryList";
	public static final String SEARCHCATEGORYLIST_BACK_ACTION = "com.minelin.cfb.SearchCategoryList_back_action";
	public static final String SEARCHCATEGORYLIST_BEAN = "SearchCategoryList_bean";
	public static final String FINDACCOUNTINFO = "FindAccountInfo";
	public static final String FINDACCOUNTINFO_RESPONSE_MODEL = "FindAccountInfo__response_model";
	public static final String FINDACCOUNTINFO_BACK_ACTION = "com.minelin.cfb.FindAccountInfo_back_action";
	public static final String FINDACOUNTPASSWORD = "FindAcountPassword";
	public static final String FINDACOUNTPASSWORD_RESPONSE_MODEL = "FindAcountPassword_response_model";
	public static final String FINDACOUNTPASSWORD_BACK_ACTION = "com.minelin.cfb.FindAcountPassword_back_action";
	public static final String COMVALIDATION = "ComValidation";
	public static final String COMVALIDATION_BACK_ACTION = "com.minelin.cfb.ComValidation_back_action";
	public static final String COMVALIDATION_BEAN = "ComValidation_bean";
	public static final String GETMEMBERACCOUNTINFO = "GetMemberAccountInfo";
	public static final String GETMEMBERACCOUNTINFO_RESPONSE_MODEL = "GetMemberAccountInfo__response_model";
	public static final String GETMEMBERACCOUNTINFO_BACK_ACTION = "com.minelin.cfb.GetMemberAccountInfo_back_action";
	public static final String GETACCOUNTTRANSACTION = "GetAccountTransaction";
	public static final String GETACCOUNTTRANSACTION_BACK_ACTION = "com.minelin.cfb.GetAccountTransaction_back_action";
	public static final String GETACCOUNTTRANSACTION_BEAN = "GetAccountTransaction_bean";
	/**
	 * This group's RESPONSE_MODEL constant holds a value ending in "_bean". Code matches on the
	 * value, so the suffix in the constant's name does not change what it matches.
	 */
	public static final String MEMBERACCOUNTCHARGE = "MemberAccountCharge";
	public static final String MEMBERACCOUNTCHARGE_RESPONSE_MODEL = "MemberAccountCharge_bean";
	public static final String MEMBERACCOUNTCHARGE_BACK_ACTION = "com.minelin.cfb.MemberAccountCharge_back_action";
	public static final String GETMERCHANTINFO = "GetMerchantInfo";
	public static final String GETMERCHANTINFO_BACK_ACTION = "com.minelin.cfb.GetMerchantInfo_back_action";
	public static final String GETMERCHANTINFO_BEAN = "GetMerchantInfo_bean";
	public static final String GETROUTESKIP = "GetRouteSkip";
	public static final String GETROUTESKIP_BACK_ACTION = "com.minelin.cfb.GetRouteSkip_back_action";
	public static final String GETROUTESKIP_BEAN = "GetRouteSkip_bean";
	public static final String GETPAYMENTLINK = "GetPaymentLink";
	public static final String GETPAYMENTLINK_BACK_ACTION = "com.minelin.cfb.GetPaymentLink_back_action";
	public static final String GETPAYMENTLINK_BEAN = "GetPaymentLink_bean";
	/**
	 * The five car-info groups (remove, query by id, query list, alter, add) all use the
	 * upper-case pattern. Their keys and actions are formed from the constant name plus a
	 * RESPONSE_MODEL or BACK_ACTION suffix.
	 */
	public static final String REMOVECARINFOBYID = "RemoveCarInfoById";
	public static final String REMOVECARINFOBYID_RESPONSE_MODEL = "REMOVECARINFOBYID_RESPONSE_MODEL";
	public static final String REMOVECARINFOBYID_BACK_ACTION = "com.minelin.cfb.REMOVECARINFOBYID_BACK_ACTION";
	public static final String QUERYCARINFOBYID = "QueryCarInfoById";
	public static final String QUERYCARINFOBYID_RESPONSE_MODEL = "QUERYCARINFOBYID_RESPONSE_MODEL";
	public static final String QUERYCARINFOBYID_BACK_ACTION = "com.minelin.cfb.QUERYCARINFOBYID_BACK_ACTION";
	public static final String QUERYCARINFOLIST = "QueryCarInfoList";
	public static final String QUERYCARINFOLIST_RESPONSE_MODEL = "QUERYCARINFOLIST_RESPONSE_MODEL";
	public static final String QUERYCARINFOLIST_BACK_ACTION = "com.minelin.cfb.QUERYCARINFOLIST_BACK_ACTION";
	public static final String ALTERCARINFOBYID = "AlterCarInfoById";
	public static final String ALTERCARINFOBYID_RESPONSE_MODEL = "ALTERCARINFOBYID_RESPONSE_MODEL";
	public static final String ALTERCARINFOBYID_BACK_ACTION = "com.minelin.cfb.ALTERCARINFOBYID_BACK_ACTION";
	public static final String ADDCARINFO = "AddCarInfo";
	public static final String ADDCARINFO_RESPONSE_MODEL = "ADDCARINFO_RESPONSE_MODEL";
	public static final String ADDCARINFO_BACK_ACTION = "com.minelin.cfb.ADDCARINFO_BACK_ACTION";
	/**
	 * These address-manage request names share no text with their constant names. For example,
	 * ADDRESSMANAGELIST holds "FindArea" and ADDRESSMANAGEDEFULT holds "ModifyDefaultForAreaBook".
	 * Trace a request by its value, not by the constant's name.
	 */
	public static final String ADDRESSMANAGELIST = "FindArea";
	public static final String ADDRESSMANAGENEW = "AddAreaBook";
	public static final String ADDRESSMANAGEEDIT = "ModifyAreaBook";
	public static final String ADDRESSMANAGEQUERY = "FindAddress";
	public static final String ADDRESSMANAGEDEL = "RemoveAreaBook";
	public static final String ADDRESSMANAGEDEFULT = "ModifyDefaultForAreaBook";
	public static final String QUERYCITYFIRSTCHAR = "QueryCityFirstChar";
	public static final String QUERYCITYFIRSTCHAR_RESPONSE_MODEL = "QUERYCITYFIRSTCHAR_RESPONSE_MODEL";
	public static final String QUERYCITYFIRSTCHAR_BACK_ACTION = "com.minelin.cfb.QUERYCITYFIRSTCHAR_BACK_ACTION";
	public static final String QUERYCOMMENTSLIST = "QueryCommentsList";
	public static final String QUERYCOMMENTSLIST_RESPONSE_MODEL = "QUERYCOMMENTSLIST_RESPONSE_MODEL";
	public static final String QUERYCOMMENTSLIST_BACK_ACTION = "com.minelin.cfb.QUERYCOMMENTSLIST_BACK_ACTION";
	public static final String QUERYPRODUCTCLASSIFY = "QueryProductClassify";
	public static final String QUERYPRODUCTCLASSIFY_RESPONSE_MODEL = "QUERYPRODUCTCLASSIFY_RESPONSE_MODEL";
	public static final String QUERYPRODUCTCLASSIFY_BACK_ACTION = "com.minelin.cfb.QUERYPRODUCTCLASSIFY_BACK_ACTION";
	public static final String ADDRESERVATIONRECORD = "AddReservationRecord";
	public static final String ADDRESERVATIONRECORD_RESPONSE_MODEL = "ADDRESERVATIONRECORD_RESPONSE_MODEL";
	public static final String ADDRESERVATIONRECORD_BACK_ACTION = "com.minelin.cfb.ADDRESERVATIONRECORD_BACK_ACTION";
	public static final String QUERYDRIVINGLICENCELIST = "QueryDrivingLicenceList";
	public static final String QUERYDRIVINGLICENCELIST_RESPONSE_MODEL = "QUERYDRIVINGLICENCELIST_RESPONSE_MODEL";
	public static final String QUERYDRIVINGLICENCELIST_BACK_ACTION = "com.minelin.cfb.QUERYDRIVINGLICENCELIST_BACK_ACTION";
	public static final String QUERYRECOMMENDLIST = "QueryRecommendList";
	public static final String QUERYRECOMMENDLIST_RESPONSE_MODEL = "QUERYRECOMMENDLIST_RESPONSE_MODEL";
	public static final String QUERYRECOMMENDLIST_BACK_ACTION = "com.minelin.cfb.QUERYRECOMMENDLIST_BACK_ACTION";
	/**
	 * These two request names go with the login and registration actions and keys declared near
	 * the top of the class.
	 */
	public static final String REGIST = "Regist";
	public static final String LOGIN = "Login";
	/**
	 * "SearchOrderListView" is a prefix of "SearchOrderListViewFlowA" in SEARCHORDERLISTVIEWFLOWA.
	 * Each FlowA variant is its own group, with a separate action and key.
	 */
	public static final String SEARCHORDERLISTVIEW = "SearchOrderListView";
	public static final String SEARCHORDERLISTVIEW_BACK_ACTION = "com.minelin.cfb.SearchOrderListView_back_action";
	public static final String SEARCHORDERLISTVIEW_BEAN = "SearchOrderListView_bean";
	public static final String ADDORDERPARENT = "AddOrderParent";
	public static final String ADDORDERPARENT_BACK_ACTION = "com.minelin.cfb.ADDORDERPARENT_BACK_ACTION";
	public static final String ADDORDERPARENT_BEAN = "ADDORDERPARENT_BEAN";
	/**
	 * The value "SERVER_RESPONSE_ERROR" shares no text with the name ERROR, and this constant has
	 * no action or key beside it.
	 */
	public static final String ERROR = "SERVER_RESPONSE_ERROR";
	/**
	 * "FindCompanyProductByV", held by FINDCOMPANYPRODUCTBYV further down, is a prefix of this
	 * "FindCompanyProductByVCode". A startsWith test for the shorter name would also accept this
	 * one, so the two groups rely on exact comparison.
	 */
	public static final String FINDCOMPANYPRODUCTBYVCODE = "FindCompanyProductByVCode";
	public static final String FINDCOMPANYPRODUCTBYVCODE_RESPONSE_MODEL = "FINDCOMPANYPRODUCTBYVCODE_RESPONSE_MODEL";
	public static final String FINDCOMPANYPRODUCTBYVCODE_BACK_ACTION = "com.minelin.cfb.FINDCOMPANYPRODUCTBYVCODE_BACK_ACTION";
	public static final String APPLYFORREFUND = "ApplyForRefund";
	public static final String APPLYFORREFUND_BACK_ACTION = "com.minelin.cfb.ApplyForRefund_back_action";
	public static final String APPLYFORREFUND_BEAN = "ApplyForRefund_bean";
	public static final String QUERYSCORECOUNT = "QueryScoreCount";
	public static final String QUERYSCORECOUNT_RESPONSE_MODEL = "QUERYSCORECOUNT_RESPONSE_MODEL";
	public static final String QUERYSCORECOUNT_BACK_ACTION = "com.minelin.cfb.QUERYSCORECOUNT_BACK_ACTION";
	public static final String SEARCHORDERLISTVIEWFLOWA = "SearchOrderListViewFlowA";
	public static final String SEARCHORDERLISTVIEWFLOWA_BACK_ACTION = "com.minelin.cfb.SearchOrderListViewFlowA_back_action";
	public static final String SEARCHORDERLISTVIEWFLOWA_BEAN = "SearchOrderListViewFlowA_bean";
	public static final String QUERYORDERDETILS = "QueryOrderDetils";
	public static final String QUERYORDERDETILS_BACK_ACTION = "com.minelin.cfb.QueryOrderDetils_back_action";
	public static final String QUERYORDERDETILS_BEAN = "QueryOrderDetils_bean";
	public static final String SEARCHSORTLIST = "SearchSortList";
	public static final String SEARCHSORTLIST_BACK_ACTION = "com.minelin.cfb.SearchSortList_back_action";
	public static final String SEARCHSORTLIST_BEAN = "SearchSortList_bean";
	/**
	 * The constant name has an extra R, CREATERORDER, but its value is "CreateOrderVerificode".
	 * That value begins with CREATEORDER's "CreateOrder", so again only equals keeps the two
	 * apart.
	 */
	public static final String CREATERORDERVERIFICODE = "CreateOrderVerificode";
	public static final String CREATERORDERVERIFICODE_BACK_ACTION = "com.minelin.cfb.CreateOrderVerificode_back_action";
	public static final String CREATERORDERVERIFICODE_BEAN = "CreateOrderVerificode_bean";
	/**
	 * The request value ends in lower-case "bymember", while its key and action are upper case.
	 * Each must be matched in its own case.
	 */
	public static final String QUERYRESERVATIONRECORDBYMEMBER = "QueryReservationRecordbymember";
	public static final String QUERYRESERVATIONRECORDBYMEMBER_RESPONSE_MODEL = "QUERYRESERVATIONRECORDBYMEMBER_RESPONSE_MODEL";
	public static final String QUERYRESERVATIONRECORDBYMEMBER_BACK_ACTION = "com.minelin.cfb.QUERYRESERVATIONRECORDBYMEMBER_BACK_ACTION";
	public static final String CREATEORDER = "CreateOrder";
	public static final String CREATEORDER_BACK_ACTION = "com.minelin.cfb.CreateOrder_back_action";
	public static final String CREATEORDER_BEAN = "CreateOrder_bean";
	/**
	 * These address actions use the "com.cheyou." prefix and a lowercase dotted form, not the
	 * "com.minelin.cfb." pattern. They pair with the ADDRESSMANAGE* request names above only by
	 * constant name, not by any shared text in the values.
	 */
	public static final String ADDRESSMANAGELIST_BACK_ACTION = "com.cheyou.addressmanagelist.back.action";
	public static final String ADDRESSMANAGENEW_BACK_ACTION = "com.cheyou.addareabook.back.action";
	/**
	 * The NEW, EDIT, QUERY, DEL and DEFULT groups each carry a BEAN key, but ADDRESSMANAGELIST has
	 * none of its own. ADDRESSMANAGE_BEAN holds "Area", which is a prefix of "AreaBook",
	 * "AreaBookEdit" and the other area keys.
	 */
	public static final String ADDRESSMANAGENEW_BEAN = "AreaBook";
	public static final String ADDRESSMANAGEEDIT_BACK_ACTION = "com.cheyou.addareabookedit.back.action";
	public static final String ADDRESSMANAGEEDIT_BEAN = "AreaBookEdit";
	public static final String ADDRESSMANAGEQUERY_BACK_ACTION = "com.cheyou.addareabookquery.back.action";
	public static final String ADDRESSMANAGEQUERY_BEAN = "AreaBookQuery";
	public static final String ADDRESSMANAGEDEL_BACK_ACTION = "com.cheyou.addareabookdel.back.action";
	public static final String ADDRESSMANAGEDEL_BEAN = "AreaBookDel";
	public static final String ADDRESSMANAGEDEFULT_BACK_ACTION = "com.cheyou.addareabookdefult.back.action";
	public static final String ADDRESSMANAGEDEFULT_BEAN = "AreaBookDefult";
	public static final String ADDRESSMANAGE_BEAN = "Area";

	public static final String SEARCHSCREENINGLIST = "SearchScreeningList";
	public static final String SEARCHSCREENINGLIST_BACK_ACTION = "com.minelin.cfb.SearchScreeningList_back_action";
	public static final String SEARCHSCREENINGLIST_BEAN = "SearchScreeningList_bean";
	public static final String SEARCHGOODSREVIEWS = "SearchGoodsReviews";
	public static final String SEARCHGOODSREVIEWS_BACK_ACTION = "com.minelin.cfb.SearchGoodsReviews_back_action";
	public static final String SEARCHGOODSREVIEWS_BEAN = "SearchGoodsReviews_bean";
	public static final String SEARCHMERCHANTLIST = "SearchMerchantList";
	public static final String SEARCHMERCHANTLIST_BACK_ACTION = "com.minelin.cfb.SearchMerchantList_back_action";
	public static final String SEARCHMERCHANTLIST_BEAN = "SearchMerchantList_bean";
	/**
	 * "UpdateOrderStatus" is a prefix of "UpdateOrderStatusFlowA" in the next group. Neither
	 * equals UPDATE_ORDER_STATUS's "OrderStatus".
	 */
	public static final String UPDATEORDERSTATUS = "UpdateOrderStatus";
	public static final String UPDATEORDERSTATUS_BACK_ACTION = "com.minelin.cfb.UpdateOrderStatus_back_action";
	public static final String UPDATEORDERSTATUS_BEAN = "UpdateOrderStatus_bean";
	public static final String UPDATEORDERSTATUSFLOWA = "UpdateOrderStatusFlowA";
	public static final String UPDATEORDERSTATUSFLOWA_BACK_ACTION = "com.minelin.cfb.UpdateOrderStatusFlowA_back_action";
	public static final String UPDATEORDERSTATUSFLOWA_BEAN = "UpdateOrderStatusFlowA_bean";
	public static final String UPDATERESERVATIONRECORD = "UpdateReservationRecord";
	public static final String UPDATERESERVATIONRECORD_RESPONSE_MODEL = "UPDATERESERVATIONRECORD_RESPONSE_MODEL";
	public static final String UPDATERESERVATIONRECORD_BACK_ACTION = "com.minelin.cfb.UPDATERESERVATIONRECORD_BACK_ACTION";
	/**
	 * The four shopping-cart groups (update, remove, find, add) each pair a mixed-case request
	 * name with an upper-case BEAN key and an upper-case action.
	 */
	public static final String UPDATESHOPPINGCART = "UpdateShoppingCart";
	public static final String UPDATESHOPPINGCART_BACK_ACTION = "com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION";
	public static final String UPDATESHOPPINGCART_BEAN = "UPDATESHOPPINGCART_BEAN";
	public static final String SEARCHORDERSTATUSLISTFLOWA = "SearchOrderStatusListFlowA";
	public static final String SEARCHORDERSTATUSLISTFLOWA_BACK_ACTION = "com.minelin.cfb.SearchOrderStatusListFlowA_back_action";
	public static final String SEARCHORDERSTATUSLISTFLOWA_BEAN = "SearchOrderStatusListFlowA_bean";
	public static final String FINDCOMPANYPRODUCTBYV = "FindCompanyProductByV";
	public static final String FINDCOMPANYPRODUCTBYV_RESPONSE_MODEL = "FINDCOMPANYPRODUCTBYV_RESPONSE_MODEL";
	public static final String FINDCOMPANYPRODUCTBYV_BACK_ACTION = "com.minelin.cfb.FINDCOMPANYPRODUCTBYV_BACK_ACTION";

	public static final String REMOVESHOPPINGCART = "RemoveShoppingCart";
	public static final String REMOVESHOPPINGCART_BEAN = "REMOVESHOPPINGCART_BEAN";
	public static final String REMOVESHOPPINGCART_BACK_ACTION = "com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION";

	public static final String FINDBUYSHOPPINGCART = "FindBuyShoppingCart";
	public static final String FINDBUYSHOPPINGCART_BEAN = "FINDBUYSHOPPINGCART_BEAN";
	public static final String FINDBUYSHOPPINGCART_BACK_ACTION = "com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION";

	public static final String ADDBUYSHOPPINGCART = "AddBuyShoppingCart";
	public static final String ADDBUYSHOPPINGCART_BEAN = "ADDBUYSHOPPINGCART_BEAN";
	public static final String ADDBUYSHOPPINGCART_BACK_ACTION = "com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION";

	public static final String FINDPRODUCTLISTBYIDS = "FindProductListByIds";
	public static final String FINDPRODUCTLISTBYIDS_RESPONSE_MODEL = "FINDPRODUCTLISTBYIDS_RESPONSE_MODEL";
	public static final String FINDPRODUCTLISTBYIDS_BACK_ACTION = "com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION";
	public static final String FINDSECONDCATEGORY = "FindSecondCategory";
	public static final String FINDSECONDCATEGORY_RESPONSE_MODEL = "FINDSECONDCATEGORY_RESPONSE_MODEL";
	public static final String FINDSECONDCATEGORY_BACK_ACTION = "com.minelin.cfb.FINDSECONDCATEGORY_BACK_ACTION";
	public static final String FINDORDERSMEMBER = "FindOrdersMember";
	public static final String FINDORDERSMEMBER_BEAN = "FINDORDERSMEMBER_BEAN";
	public static final String FINDORDERSMEMBER_BACK_ACTION = "com.minelin.cfb.FINDORDERSMEMBER_BACK_ACTION";
	public static final String FINDORDERSITEM = "FindOrdersItem";
	public static final String FINDORDERSITEM_BEAN = "FINDORDERSITEM_BEAN";
	public static final String FINDORDERSITEM_BACK_ACTION = "com.minelin.cfb.FINDORDERSITEM_BACK_ACTION";
	public static final String QUERYAREAINFOBYID = "QueryAreaInfoById";
	public static final String QUERYAREAINFOBYID_RESPONSE_MODEL = "QUERYAREAINFOBYID_RESPONSE_MODEL";
	public static final String QUERYAREAINFOBYID_BACK_ACTION = "com.minelin.cfb.QUERYAREAINFOBYID_BACK_ACTION";
	public static final String QUERYMAINDISPLAY = "QueryMainDisplay";
	public static final String QUERYMAINDISPLAY_RESPONSE_MODEL = "QUERYMAINDISPLAY_RESPONSE_MODEL";
	public static final String QUERYMAINDISPLAY_BACK_ACTION = "com.minelin.cfb.QUERYMAINDISPLAY_BACK_ACTION";
	public static final String QUERYMOVECARINFOLIST = "QueryMoveCarInfoList";
	public static final String QUERYMOVECARINFOLIST_RESPONSE_MODEL = "QUERYMOVECARINFOLIST_RESPONSE_MODEL";
	public static final String QUERYMOVECARINFOLIST_BACK_ACTION = "com.minelin.cfb.QUERYMOVECARINFOLIST_BACK_ACTION";
	/**
	 * "UpdOrderParent" begins with UPDORDER's "UpdOrder", so the two request names need exact
	 * comparison to stay distinct.
	 */
	public static final String UPDORDERPARENT = "UpdOrderParent";
	public static final String UPDORDERPARENT_BEAN = "UPDORDERPARENT_BEAN";
	public static final String UPDORDERPARENT_BACK_ACTION = "com.minelin.cfb.UPDORDERPARENT_BACK_ACTION";

	/**
	 * In this block the constant names are mixed case and equal to their request values; for
	 * example, InsertBdcl holds "InsertBdcl". Name and value can therefore be searched as one
	 * string.
	 */
	public static final String InsertBdcl = "InsertBdcl";
	public static final String InsertBdcl_RESPONSE_MODEL = "InsertBdcl_RESPONSE_MODEL";
	public static final String InsertBdcl_BACK_ACTION = "com.minelin.cfb.InsertBdcl_BACK_ACTION";

	public static final String GetCard = "GetCard";
	public static final String GetCard_RESPONSE_MODEL = "GetCard_RESPONSE_MODEL";
	public static final String GetCard_BACK_ACTION = "com.minelin.cfb.GetCard_BACK_ACTION";

	public static final String GetJsz = "GetJsz";
	public static final String GetJsz_RESPONSE_MODEL = "GetJsz_RESPONSE_MODEL";
	public static final String GetJsz_BACK_ACTION = "com.minelin.cfb.GetJsz_BACK_ACTION";

	public static final String UpdateXxkz = "UpdateXxkz";
	public static final String UpdateXxkz_RESPONSE_MODEL = "UpdateXxkz_RESPONSE_MODEL";
	public static final String UpdateXxkz_BACK_ACTION = "com.minelin.cfb.UpdateXxkz_BACK_ACTION";

	public static final String RefundStatus = "RefundStatus";
	public static final String RefundStatus_RESPONSE_MODEL = "RefundStatus_RESPONSE_MODEL";
	public static final String RefundStatus_BACK_ACTION = "com.minelin.cfb.RefundStatus_BACK_ACTION";

	public static final String InsertTs = "InsertTs";
	public static final String InsertTs_RESPONSE_MODEL = "InsertTs_RESPONSE_MODEL";
	public static final String InsertTs_BACK_ACTION = "com.minelin.cfb.InsertTs_BACK_ACTION";

	/**
	 * BDCLXX_LIST holds "UpdateBdcl", which is a different request from InsertBdcl above. Its
	 * action uses the dotted ".back.action" form, and it has no result key beside it.
	 */
	public static final String BDCLXX_LIST = "UpdateBdcl";
	public static final String BDCLXX_LIST_BACK_ACTION = "com.minelin.cfb.BdclxxList.back.action";

	/**
	 * These two keys have no request name or action of their own in this class.
	 */
	public static final String RESPONSE_BDCL_BEAN = "ResponseBdclBean";
	public static final String RESPONSE_WZ_BEAN = "ResponseWzBean";

	/**
	 * CZZS_LIST holds the request name "UpdateCzzs", and its action uses the dotted ".back.action"
	 * form.
	 */
	public static final String CZZS_LIST = "UpdateCzzs";
	public static final String CZZS_LIST_BACK_ACTION = "com.minelin.cfb.UpdateCzzs.back.action";

	public static final String PREPAIDCARDACCOUNTCHARGE = "PrepaidCardAccountCharge";
	public static final String PREPAIDCARDACCOUNTCHARGE_BACK_ACTION = "com.minelin.cfb.PrepaidCardAccountCharge_back_action";
	public static final String PREPAIDCARDACCOUNTCHARGE_BEAN = "PrepaidCardAccountCharge_bean";
	public static final String BUYERPRICECHECKING = "BuyerPriceChecking";
	public static final String BUYERPRICECHECKING_BACK_ACTION = "com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION";
	public static final String BUYERPRICECHECKING_BEAN = "BUYERPRICECHECKING_BEAN";
	/**
	 * This group's action value keeps the mixed-case request name, while its key uses the
	 * upper-case constant name. The two parts of the group therefore follow different cases.
	 */
	public static final String SELECTSECONEDCATETROYSIMPLEYH = "SelectSeconedCatetroySimpleYh";
	public static final String SELECTSECONEDCATETROYSIMPLEYH_RESPONSE_MODEL = "SELECTSECONEDCATETROYSIMPLEYH_RESPONSE_MODEL";
	public static final String SELECTSECONEDCATETROYSIMPLEYH_BACK_ACTION = "com.minelin.cfb.SelectSeconedCatetroySimpleYh_BACK_ACTION";
	public static final String Activitylist = "Activitylist";
	public static final String Activitylist_RESPONSE_MODEL = "Activitylist_RESPONSE_MODEL";
	public static final String Activitylist_BACK_ACTION = "com.minelin.cfb.Activitylist_BACK_ACTION";

	public static final String GET_VERSION = "GetVersion";
	public static final String GET_VERSION_RESPONSE_MODEL = "GET_VERSION_RESPONSE_MODEL";
	public static final String GET_VERSION_BACK_ACTION = "com.minelin.cfb.GET_VERSION_BACK_ACTION";

	public static final String GET_PRODUCT_LIST_SPECIFICATION = "GetProductListSpecification";
	public static final String GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL = "GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL";
	public static final String GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION = "com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION";

	public static final String GETPRODUCTDETAILSSPECIFICATION = "GetProductdetailsSpecification";
	public static final String GETPRODUCTDETAILSSPECIFICATION_BACK_ACTION = "com.minelin.cfb.GetProductdetailsSpecification_back_action";
	public static final String GETPRODUCTDETAILSSPECIFICATION_BEAN = "GetProductdetailsSpecification_bean";

	/**
	 * This action and key are entirely lower case, even though the request name is mixed case.
	 * Match each as written.
	 */
	public static final String SELECTORDERITEMREWDETAIL = "SelectOrderItemRewDetail";
	public static final String SELECTORDERITEMREWDETAIL_BACK_ACTION = "com.minelin.cfb.selectorderitemrewdetail_back_action";
	public static final String SELECTORDERITEMREWDETAIL_BEAN = "selectorderitemrewdetail_bean";

	public static final String GET_CONFIG = "GetConfig";
	public static final String GET_CONFIG_RESPONSE_MODEL = "GET_CONFIG_RESPONSE_MODEL";
	public static final String GET_CONFIG_BACK_ACTION = "com.minelin.cfb.GET_CONFIG_BACK_ACTION";

	/**
	 * The key and action here are lower case, unlike the upper-case GET_ groups near the top of
	 * the class.
	 */
	public static final String GET_COMPANY_LIST = "GetCompanyList";
	public static final String GET_COMPANY_LIST_RESPONSE_MODEL = "get_company_list_response_model";
	public static final String GET_COMPANY_LIST_BACK_ACTION = "com.minelin.cfb.get_company_list_back_action";

	/**
	 * Signature permission (declared in the manifest) that a sender of the reply actions must hold,
	 * so receivers registered with it take those broadcasts from this app only.
	 */
	public static final String REPLY_BROADCAST_PERMISSION = "com.minelin.cfb.permission.REPLY_BROADCAST";

	/**
	 * Fields from here on that lack final are ordinary static variables. Any class can assign
	 * them, and readers get the field's current value at run time rather than a copy taken at
	 * compile time.
	 */
	public static String UPLOAD_URL = "";// 图片上传ip地址
	public static String PIC_BASE_URL = "";
	/**
	 * 5222 is the port the XMPP standard registers for client-to-server connections. SERVER_IP
	 * holds a host name rather than a numeric address, so connecting to it requires a name lookup
	 * first.
	 */
	public static final String SERVER_IP = "app-server.example";
	public static final int SERVER_PORT = 5222;
	public static final String JD_SERVER_NAME = "coffee.logic.coffeeapp";
	public static final String TOKEN = "token";
	/**
	 * This key's value carries the dotted package-style prefix that other keys lack, and it is
	 * spelled "REPONSE". Match the value exactly as written.
	 */
	public static final String PUSH_MESSAGE_REPONSE_MODEL = "com.minelin.cfb.PUSH_MESSAGE_REPONSE_MODEL";
	public static final String NO_ACCOUNT_FOUND_ACTION = "com.minelin.cfb.noAccount.back.action";
	public static final String CODE_BEAN = "CodeBean";
	public static final String RESULT_CODE = "ResultCode";

	public static final String GUEST_TYPE_START = "CYS";

	/**
	 * Both of these actions are standalone dotted strings, with no request name or key paired with
	 * them.
	 */
	public static final String LOGOUT_THEN_LOGIN_SUCCESS_ACTION = "com.minelin.cfb.logoutThenLoginSuccess.back.action";
	public static final String LOGIN_ALREDY_ACTION = "com.minelin.cfb.LoginAlready.back.action";
	public static String GOODS_DETAILS_URL = "";
	/**
	 * POPULARIZE_URL and MY_BAO_XIAN_URL end in an open query parameter, "username=" and
	 * "memberId=", which a caller completes by appending a value. For example, POPULARIZE_URL +
	 * "u42" gives a query ending "username=u42". Plain concatenation does no URL encoding, so a
	 * value containing spaces or & must be encoded first.
	 */
	public static String POPULARIZE_URL = "http://app-server.example/cyjlb/down/buy_down_ewm.jsp?username=";
	/**
	 * PAY_URL has two %s slots, which String.format fills in order. String.format(PAY_URL, "SN1",
	 * "12.50") puts SN1 after sn= and 12.50 after fee=, leaving bank and source unchanged. Passing
	 * fewer than two arguments throws MissingFormatArgumentException, and extra arguments are
	 * ignored.
	 */
	public static final String PAY_URL = "http://app-server.example/PayServiceTest/payService?sn=%s&bank=ZFB&fee=%s&source=wap";
	/**
	 * These web addresses are non-final, so code can point them elsewhere at run time. PAY_URL
	 * above is final and therefore fixed when compiled into its readers.
	 */
	public static String ABOUT_US_WEB_URL = "http://app-server.example/about/about_buyers.html";
	public static String MY_BAO_XIAN_URL = "http://app-server.example/wap/insurance/index.jhtml?memberId=";
	public static String FUNCTION_INFO_WEB_URL = "http://app-server.example/about/feature_buyers.html";
	public static String AGREEMENT_WEB_URL = "http://app-server.example/chest/agreementList.jhtml";
	public static String BAIBAOXIANG_WEB_URL = "http://app-server.example/chest/list.jhtml";

	/**
	 * xy_url is non-final like the other web addresses here, so its value can be replaced at run
	 * time.
	 */
	public static String xy_url = "http://app-server.example/license.html";
}
