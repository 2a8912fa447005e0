/*
 * Turns XMPP IQ replies into Android broadcasts. processPacket accepts only NotificationIQ packets
 * whose child XML contains the androidpn:iq:notification namespace text, URL-decodes the message
 * as GBK, and treats the packet id as the name of the request being answered. Each known id
 * selects one block that builds an Intent with its own action; when iqcode is "1" the block
 * attaches the message as raw text or as a bean or list parsed with Gson. A final step stamps
 * ResultCode and the token on the Intent, scopes it to the package of the service reached through
 * XMPPManager, and sends it. Packets with iqcode "3" and a non-empty message also raise a separate
 * push broadcast before the id is examined.
 */
package com.minelin.cfb.xmpp;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.honor.cy.bean.ActivityBean;
import cn.com.honor.cy.bean.AddressBean;
import cn.com.honor.cy.bean.BusiClassBean;
import cn.com.honor.cy.bean.CardBean;
import cn.com.honor.cy.bean.CompanyBean;
import cn.com.honor.cy.bean.ConfigBean;
import cn.com.honor.cy.bean.EvaluationBean;
import cn.com.honor.cy.bean.JszBean;
import cn.com.honor.cy.bean.MemberResult;
import cn.com.honor.cy.bean.MessageBean;
import cn.com.honor.cy.bean.OrderBean;
import cn.com.honor.cy.bean.ProductBean;
import cn.com.honor.cy.bean.Productdetail;
import cn.com.honor.cy.bean.ResponseWzBean;
import cn.com.honor.cy.bean.ResponseYzmBean;
import cn.com.honor.cy.bean.WzxxBean;
import cn.dorbebex.cy.bean.entity.LoginResult;
import cn.dorbebex.cy.bean.entity.ProductCategoryBean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.minelin.cfb.model.CodeBean;
import com.minelin.cfb.model.JmsBean;
import com.minelin.cfb.model.StatusBean;
import com.minelin.cfb.update.Version;
import com.minelin.cfb.xmpp.util.NotificationIQ;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class notifies the receiver of incoming notification packets asynchronously.
 */
public class NotificationPacketListener implements PacketListener 
{

    /**
     * The manager supplied at construction. Both broadcasts in processPacket go through
     * getmNotificationService(): it supplies the package name that scopes the intent and does the
     * sending. It is looked up at send time rather than cached here, so the service only has to
     * exist when a packet arrives.
     */
    private final XMPPManager mXMPPManager;
    
    /**
     * Stores the manager and does nothing else. No packet work or service lookup happens here, so
     * building the listener has no side effects. What processPacket needs from the manager is
     * checked only when a matching reply arrives.
     */
    public NotificationPacketListener(final XMPPManager xmppManager) 
    {
        this.mXMPPManager = xmppManager;
    }

    /**
     * Receives each packet that Smack delivers to this listener, and works synchronously:
     * decoding, parsing, intent building and sendBroadcast all finish before it returns. A packet
     * that is not a NotificationIQ, or whose child XML lacks the namespace text, returns without
     * any broadcast. An exception that escapes a block, such as a parse failure in the GetCode
     * block, also ends the call before the response broadcast is sent.
     */
    @Override
    public void processPacket(Packet packet) 
    {
        Log.d(TAG, "NotificationPacketListener receive packet.toXML() ...");
        
        // The instanceof test is the only type filter. Other IQ types and message or presence
        // packets pass through unhandled, so a reply must have been parsed into NotificationIQ by
        // Smack's provider setup for anything below to run.
        if (packet instanceof NotificationIQ) 
        {
            NotificationIQ notification = (NotificationIQ) packet;
            // getChildElementXML returns the child element serialized as text, and the check below
            // is a plain substring search. The namespace string therefore admits the packet
            // wherever it appears in that XML, not only as the xmlns attribute.
            String xml=notification.getChildElementXML();
            if (xml.contains("androidpn:iq:notification")) 
            {
                // The id is used as a request name, not as an opaque stanza id. The blocks below
                // compare it with literals such as "Login", "GetDp" or "GetPaymentLink", so a
                // reply reaches a receiver only when its id equals one of them exactly; the
                // comparison is case-sensitive.
                String id=notification.getId();
                // iqcode drives each block. With "1" the block attaches a payload; with "0" or
                // null it marks SERVER_RESPONSE_ERROR; "3" also triggers the push broadcast. Any
                // other value builds the intent with no payload and no ResultCode.
                String m_iqcode=notification.getIqcode();
                // The token is not read or checked here. It is copied unchanged into the "token"
                // extra of the response intent in the final step, whatever the iqcode. A null
                // token gives a null extra.
                String token=notification.getToken();
                String message = notification.getMessage();
                try 
                {
                	// Decoding follows the form-urlencoded rules with the GBK charset: a plus
                	// becomes a space and each %XX pair becomes a byte, so "a+b%2Cc" becomes "a
                	// b,c". Every later block reads this decoded value. If
                	// UnsupportedEncodingException is thrown, message keeps its encoded form, the
                	// push step below is skipped because it shares this try, and the id blocks
                	// still run on the raw text.
                	message = URLDecoder.decode(message,"gbk");             
					Log.d(TAG, "receive msg ="+message);
					Log.d(TAG, "receive Iqcode ="+m_iqcode);
					// iqcode 3 marks a server push message
					if("3".equals(m_iqcode) && !TextUtils.isEmpty(message))
					{
						try{
						// The push intent carries the decoded text under its own extra key and is
						// sent right away, apart from the response intent built later. A "3"
						// packet whose id also matches a block therefore gives two broadcasts:
						// this one, and a response with only the token. The inner catch stops a
						// failure here from aborting the id handling.
						Intent intent=new Intent("com.minelin.cfb.buyer.PushMessage.back.action");
						intent.putExtra("com.minelin.cfb.PUSH_MESSAGE_REPONSE_MODEL", message);
						// setPackage restricts delivery to receivers in that package. Receivers in
						// the same application get the message; other installed apps registered
						// for the same action string do not.
						intent.setPackage(mXMPPManager.getmNotificationService().getPackageName());
						Log.d(TAG, "ready to send a push braodcast.");
						mXMPPManager.getmNotificationService().sendBroadcast(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} 
                catch (UnsupportedEncodingException e) 
                {
					e.printStackTrace();
				}
                // intent stays null unless an id block assigns it. A null intent at the end means
                // no response broadcast at all. That happens for ids not listed here, and for the
                // address book and FindArea blocks when iqcode is not "1".
                Intent intent=null;
                // A new Gson replaces the field each time a namespace-matching packet arrives, and
                // the parsing blocks read it through that field. The WzList, GetCode and
                // GetJmsType blocks declare a local gson that shadows it. Gson's defaults apply:
                // unknown JSON fields are ignored and missing ones leave bean defaults.
                gson=new Gson();
                // The blocks are separate if statements, not an else-if chain, and each tests a
                // different id literal, so at most one assigns intent. Every literal is still
                // compared in order for each packet. A new block can go anywhere before the final
                // send as long as its literal is unique; a repeated literal would let the later
                // block replace the earlier intent.
                if("Regist".equals(id))  //用户注册返回
                {
                	// Worked case: id "Regist", iqcode "1", and a message that parses as
                	// LoginResult give regist_response_model. If the JSON does not parse, the
                	// catch prints the trace and the intent still goes out with ResultCode "1" but
                	// no model, so a receiver that sees "1" cannot assume the extra is present.
                	intent=new Intent("com.minelin.cfb.regist_back_action");
            		if("1".equals(m_iqcode)){
            			try{
            				LoginResult responseModel=gson.fromJson(message, LoginResult.class);
            				intent.putExtra("regist_response_model", responseModel);
            			}catch(Exception ex){
            				ex.printStackTrace();
            			}
            		}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                // Worked case: id "Login", iqcode "1" and a LoginResult JSON message give action
                // com.minelin.cfb.login_back_action with login_response_model, ResultCode "1" and the
                // packet token. The same id with iqcode "0" gives only ResultCode
                // "SERVER_RESPONSE_ERROR" and the token.
                if("Login".equals(id))
                {
                	intent=new Intent("com.minelin.cfb.login_back_action");
                	if("1".equals(m_iqcode))
                	{
                		try
                		{
                			LoginResult responseModel=gson.fromJson(message, LoginResult.class);
							intent.putExtra("login_response_model", responseModel);
                		}
                		catch (Exception e)
                		{
                			e.printStackTrace();
						}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
				}
                if("SearchMember".equals(id))
                {
                	// SearchMember follows the Login pattern with MemberResult as the model. The
                	// bean type must be Serializable or Parcelable for this putExtra call to
                	// compile, which is also what lets it cross to the receiver inside the intent.
                	intent=new Intent("com.minelin.cfb.search_member_back_action");
                	if("1".equals(m_iqcode))
                	{
                		try
                		{
                			MemberResult responseModel=gson.fromJson(message, MemberResult.class);
                			intent.putExtra("search_member_response_model", responseModel);
                		}
                		catch (Exception e) {
                			e.printStackTrace();
						}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
				}
                if("UpdateMember".equals(id))
                {
                	// UpdateMember forwards the decoded text as a String extra, not a bean, so the
                	// receiver does its own parsing. Putting a String does no parsing, so
                	// malformed JSON shows up in the receiver rather than in this catch.
                	intent=new Intent("com.minelin.cfb.Update_Member_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
                		try
                		{
                			intent.putExtra("Update_Member_RESPONSE_MODEL", message);
                		}
                		catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                if("UpdatePassword".equals(id))
                {
                	// UpdatePassword and UpdateMobile below follow the same raw-string pattern.
                	// Only the action and the extra key differ, and the receiver reads the reply
                	// with getStringExtra under that key.
                	intent=new Intent("com.minelin.cfb.UPDATE_PASSWORD_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
                		try
                		{
                			intent.putExtra("UPDATE_PASSWORD_RESPONSE_MODEL", message);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                if("UpdateMobile".equals(id)){
                	intent=new Intent("com.minelin.cfb.UPDATE_MOBILE_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			intent.putExtra("UPDATE_MOBILE_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //收藏列表
                if("GetListMerchant".equals(id)){
                	intent=new Intent("com.minelin.cfb.Get_List_Merchant_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                		// The anonymous TypeToken subclass keeps List<CompanyBean> at runtime, so
                		// Gson builds CompanyBean elements rather than generic maps. The cast
                		// selects putExtra's Serializable overload, because the List interface
                		// itself is not Serializable. A message of "[]" gives an empty list extra.
                		List<CompanyBean> responseModel=gson.fromJson(message, new TypeToken<List<CompanyBean>>(){}.getType());
                		intent.putExtra("Get_List_Merchant_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                if("GetCompanyList".equals(id))
                {
                	intent=new Intent("com.minelin.cfb.get_company_list_back_action");
                	if("1".equals(m_iqcode))
                	{
                		try
                		{
                			// GetCompanyList parses a single CompanyBean, so the message must be a
                			// JSON object. A JSON array here fails to parse and is caught, and the
                			// intent then carries only ResultCode "1" and the token.
                			CompanyBean responseModel=gson.fromJson(message, new TypeToken<CompanyBean>(){}.getType());
                			intent.putExtra("get_company_list_response_model", responseModel);
                		}catch(Exception e)
                		{
                			e.printStackTrace();
                		}
                	}
                	else if("0".equals(m_iqcode)||m_iqcode==null)
                	{
                		intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
                	}
                }
                //商铺评价
                if("GetStoreeval".equals(id)){
                	intent=new Intent("com.minelin.cfb.Get_Storeeval_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                		// GetStoreeval parses an array of EvaluationBean the same way. An element
                		// whose fields do not match the bean fails the whole parse, so the
                		// receiver gets either the full list or no list extra.
                		List<EvaluationBean> responseModel=gson.fromJson(message, new TypeToken<List<EvaluationBean>>(){}.getType());
                		intent.putExtra("Get_Storeeval_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //根据 经营类别找 商品
                if("GetProductCategory".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_PRODUCT_CATEGORY_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetProductCategory and GetCategory below both parse
                			// List<ProductCategoryBean> but use different actions and extra keys,
                			// so a receiver registered for one never sees the other's reply even
                			// though the payload shape is the same.
                			List<ProductCategoryBean> responseModel=gson.fromJson(message, new TypeToken<List<ProductCategoryBean>>(){}.getType());
                			intent.putExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //商品分类
                if("GetCategory".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_CATEGORY_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			List<ProductCategoryBean> responseModel=gson.fromJson(message, new TypeToken<List<ProductCategoryBean>>(){}.getType());
                			intent.putExtra("GET_CATEGORY_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //商品 列表
                if("GetProductList".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_PRODUCT_LIST_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetProductList produces a ProductBean list. The GetOrderDeail block
                			// further down uses this same element type for its reply.
                			List<ProductBean> responseModel=gson.fromJson(message, new TypeToken<List<ProductBean>>(){}.getType());
                			intent.putExtra("GET_PRODUCT_LIST_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //主页 搜索
                if("SearchOrder".equals(id)){
                	intent=new Intent("com.minelin.cfb.SEARCH_ORDER_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// SearchOrder and SearchOrders differ only by a trailing "s" in the
                			// id, the action and the extra key, and both parse a BusiClassBean
                			// list. Because matching is exact, a reply to one never fires the
                			// other's receiver.
                			List<BusiClassBean> responseModel=gson.fromJson(message, new TypeToken<List<BusiClassBean>>(){}.getType());
                			intent.putExtra("SEARCH_ORDER_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                if("SearchOrders".equals(id)){
                	intent=new Intent("com.minelin.cfb.SEARCH_ORDERS_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			List<BusiClassBean> responseModel=gson.fromJson(message, new TypeToken<List<BusiClassBean>>(){}.getType());
                			intent.putExtra("SEARCH_ORDERS_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //查询 商品 明细
                if("GetProductdetails".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_PRODUCT_DETAILS_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetProductdetails parses a single object into Productdetail with
                			// Class-based fromJson; no TypeToken is needed because the type has no
                			// generic parameters.
                			Productdetail responseModel=gson.fromJson(message, Productdetail.class);
                			intent.putExtra("GET_PRODUCT_DETAILS_RESPONSE_MODEL", responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //添加订单
                if("AddOrder".equals(id)){
                	intent=new Intent("com.minelin.cfb.ADD_ORDER_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// AddOrder reuses LoginResult as its model, so the order reply JSON is
                			// mapped onto LoginResult's fields. Keys that LoginResult lacks are
                			// dropped by Gson, and fields absent from the JSON keep their
                			// defaults.
                			LoginResult responseModel=gson.fromJson(message, LoginResult.class);
                			intent.putExtra("ADD_ORDER_RESPONSE_MODEL", responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获取 订单状态列表
                if("GetListOrderStatus".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_LIST_ORDER_STATUS_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetListOrderStatus yields a list of OrderBean. A JSON null message
                			// gives a null list, and the cast still passes, so the extra is
                			// present but null.
                			List<OrderBean> responseModel=gson.fromJson(message, new TypeToken<List<OrderBean>>(){}.getType());
                			intent.putExtra("GET_LIST_ORDER_STATUS_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获取订单详情
                if("GetOrderDeail".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_ORDER_DEAIL_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// The GetOrderDeail reply is parsed as a list of ProductBean rather
                			// than an order type, so its message must be a JSON array of product
                			// objects for the extra to be filled.
                			List<ProductBean> responseModel=gson.fromJson(message, new TypeToken<List<ProductBean>>(){}.getType());
                			intent.putExtra("GET_ORDER_DEAIL_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //增加服务评价
                if("AddEvaluation".equals(id)){
                	// This action string has no dotted prefix, unlike the other actions here.
                	// Receivers must register exactly this bare string for AddEvaluation replies.
                	intent=new Intent("ADD_EVALUATION_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			intent.putExtra("ADD_EVALUATION_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //android手机用户获取 消息列表
                if("GetMessagelist".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_MESSAGE_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetMessagelist parses a MessageBean array into
                			// GET_MESSAGE_RESPONSE_MODEL. As with the other list blocks, a parse
                			// failure leaves the ResultCode "1" intent without that extra.
                			List<MessageBean> responseModel=gson.fromJson(message, new TypeToken<List<MessageBean>>(){}.getType());
                			intent.putExtra("GET_MESSAGE_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //添加我的店铺
                if("AddDp".equals(id)){
                	// AddDp, DeleteDp, AddSp and DeleteSp all forward the decoded text unchanged
                	// under their own extra keys. They differ only in action and key, so adding
                	// another such command means copying one block and changing those two strings
                	// and the id.
                	intent=new Intent("com.minelin.cfb.ADD_DP_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			intent.putExtra("ADD_DP_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //删除店铺 
                if("DeleteDp".equals(id)){
                	intent=new Intent("com.minelin.cfb.DELETE_DP_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			intent.putExtra("DELETE_DP_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //添加 我的收藏
                if("AddSp".equals(id)){
                	intent=new Intent("com.minelin.cfb.ADD_SP_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			intent.putExtra("ADD_SP_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //删除 我的收藏
                if("DeleteSp".equals(id)){
                	intent=new Intent("com.minelin.cfb.DELETE_SP_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			intent.putExtra("DELETE_SP_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获取我的 商铺 列表
                if("GetDp".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_DP_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			List<CompanyBean> responseModel=gson.fromJson(message, new TypeToken<List<cn.dorbebex.cy.bean.dto.MerchantBean>>(){}.getType());
                			// A null or empty parse result is replaced by a new empty ArrayList.
                			// So when parsing succeeds on iqcode "1", GET_DP_RESPONSE_MODEL always
                			// holds a list: "[]" or "null" give an empty list, while malformed
                			// JSON is caught before any put and leaves the extra absent.
                			if(responseModel!=null&&responseModel.size()>0){
                				intent.putExtra("GET_DP_RESPONSE_MODEL", (Serializable)responseModel);
                			}else{
                				intent.putExtra("GET_DP_RESPONSE_MODEL", new ArrayList<CompanyBean>());
                			}
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获取我的 收藏 列表
                if("GetSp".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_SP_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		/********************这里要进行处理,再发***************************/
                		
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获取注册验证码
                if("ResYzm".equals(id)){
                	intent=new Intent("com.minelin.cfb.RES_YZM_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// ResYzm maps a single JSON object onto ResponseYzmBean under
                			// RES_YZM_RESPONSE_MODEL.
                			ResponseYzmBean responseModel=gson.fromJson(message, ResponseYzmBean.class);
                			intent.putExtra("RES_YZM_RESPONSE_MODEL", responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获取 地址
                if("GetAddress".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_ADDRESS_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetAddress returns an AddressBean list. The address book and
                			// FindAddress blocks further down forward raw strings instead and use
                			// other extra keys.
                			List<AddressBean> responseModel=gson.fromJson(message, new TypeToken<List<AddressBean>>(){}.getType());
                			intent.putExtra("GET_ADDRESS_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //修改订单
                if("UpdateOrder".equals(id)){
                	intent=new Intent("com.minelin.cfb.UPDATE_ORDER_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// UpdateOrder and GetPhoto below pass the decoded reply text through
                			// as a String; however large it is, the whole text travels inside the
                			// broadcast intent.
                			intent.putExtra("UPDATE_ORDER_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获取图片
                if("GetPhoto".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_PHOTO_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			intent.putExtra("GET_PHOTO_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //读取PC端配置数据
                if("GetConfig".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_CONFIG_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetConfig's reply must be a JSON array of ConfigBean objects. Worked
                			// case: iqcode "0" skips parsing, and the intent gets ResultCode
                			// "SERVER_RESPONSE_ERROR", set here and again in the final step.
                			List<ConfigBean> responseModel=gson.fromJson(message,new TypeToken<List<ConfigBean>>(){}.getType());
                			intent.putExtra("GET_CONFIG_RESPONSE_MODEL", (Serializable)responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //android 检测升级
                if("GetVersion".equals(id)){
                	intent=new Intent("com.minelin.cfb.GET_VERSION_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// GetVersion maps the reply onto the Version model from the update
                			// package. As with other single beans, extra JSON keys are ignored.
                			Version responseModel=gson.fromJson(message, Version.class);
                			intent.putExtra("GET_VERSION_RESPONSE_MODEL", responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //修改订单状态
                if("OrderStatus".equals(id)){
                	intent=new Intent("com.minelin.cfb.UPDATE_ORDER_STATUS_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			// OrderStatus and AddFeedback both parse into StatusBean, under
                			// different actions and keys.
                			StatusBean responseModel=gson.fromJson(message, StatusBean.class);
                			intent.putExtra("UPDATE_ORDER_STATUS_RESPONSE_MODEL", responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                
                
                //我的车友  消息管理   
                if("ListMessageBean".equals(id))
                {
                	intent=new Intent("com.minelin.cfb.LIST_MESSAGE_BEAN_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
                		try{
                			// Despite the id naming a bean list, ListMessageBean forwards the raw
                			// decoded text, so receivers parse LIST_MESSAGE_BEAN_RESPONSE_MODEL
                			// themselves.
                			intent.putExtra("LIST_MESSAGE_BEAN_RESPONSE_MODEL", message);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //添加用户反馈意见
                if("AddFeedback".equals(id)){
                	intent=new Intent("com.minelin.cfb.ADD_FEEDBACK_BACK_ACTION");
                	if("1".equals(m_iqcode)){
                		try{
                			StatusBean responseModel=gson.fromJson(message, StatusBean.class);
                			intent.putExtra("ADD_FEEDBACK_RESPONSE_MODEL", responseModel);
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                	}else if ("0".equals(m_iqcode)||m_iqcode==null) {
            			intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
            		}
                }
                //获得活动列表
                if ("Activitylist".equals(id)) 
				{
                	intent = new Intent("com.minelin.cfb.Activitylist_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// Activitylist uses the same TypeToken and cast pattern, producing an
							// ActivityBean list under Activitylist_RESPONSE_MODEL.
							List<ActivityBean> responseModel = gson.fromJson(message, new TypeToken<List<ActivityBean>>()
							{
							}.getType());
							intent.putExtra("Activitylist_RESPONSE_MODEL",(Serializable) responseModel);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //添加报案信息
                if ("InsertBdcl".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.InsertBdcl_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// InsertBdcl forwards the raw text. Its action and extra key keep the
							// id's mixed case, and action matching is case-sensitive, so receivers
							// must use them exactly.
							intent.putExtra("InsertBdcl_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
              //我的违章
                if(id.equals("WzList")){
                	// WzList assembles ResponseWzBean by hand instead of with one fromJson call.
                	// Only keys present in the top-level object are copied, so {"pd":"x"} gives a
                	// bean with pd set and no list or wztx. There is no error branch here; the
                	// final step supplies SERVER_RESPONSE_ERROR for "0" or null.
                	intent=new Intent("com.minelin.cfb.WzList.back.action");
                	if("1".equals(m_iqcode)){
                		try {
    						// A message that is not a JSON object throws JSONException here; it is
    						// caught, and no ResponseWzBean extra is attached.
    						JSONObject ResponseWzBeanJSON = new JSONObject(message);
    						ResponseWzBean mResponseWzBean = new ResponseWzBean();
    						Gson gson=new Gson();
    						if(ResponseWzBeanJSON.has("WzxxList")){
    							ArrayList<WzxxBean> mWzxxBeanArrayList = new ArrayList<WzxxBean>();
    							
    							// getString gives back the WzxxList array as JSON text, which Gson
    							// then parses into WzxxBean elements; copying them into an
    							// ArrayList hands setWzxxList a concrete list. A
    							// JsonParseException here is caught before the putExtra below
    							// runs, so a partly built bean is never attached.
    							mWzxxBeanArrayList.addAll((List<WzxxBean>)gson.fromJson(ResponseWzBeanJSON.getString("WzxxList"), new TypeToken<List<WzxxBean>>() {}.getType()));
    							mResponseWzBean.setWzxxList(mWzxxBeanArrayList);
    						}
    						if(ResponseWzBeanJSON.has("wztx")){
    							String wztx = ResponseWzBeanJSON.getString("wztx");
    							mResponseWzBean.setWztx(wztx);
    						}
    						if(ResponseWzBeanJSON.has("pd")){
    							String pd = ResponseWzBeanJSON.getString("pd");
    							mResponseWzBean.setPd(pd);
    						}
    						// The bean goes under the key "ResponseWzBean", not a *_RESPONSE_MODEL
    						// name, and only after every present field has been copied.
    						intent.putExtra("ResponseWzBean",mResponseWzBean);
    					} catch (JsonParseException e) {
    						e.printStackTrace();
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
                	}
                }
                //验证码
                if("GetCode".equals(id)){
                	intent=new Intent("com.minelin.cfb.GetCode.back.action");
                	if("1".equals(m_iqcode)){
                		Gson gson=new Gson();
                		// This parse has no try of its own, and neither catch of the enclosing try
                		// covers it, so a JSON syntax error leaves processPacket before the final
                		// send and nothing is broadcast for that packet. The cast selects the
                		// Serializable overload of putExtra.
                		intent.putExtra("CodeBean", (Serializable)gson.fromJson(message, CodeBean.class));
                	}
                }
                //驾驶员限行 接口
                if(id.equals("GetJmsType"))
                {
                	intent=new Intent("com.minelin.cfb.GetJmsType.back.action");
                	if("1".equals(m_iqcode)){
                		Gson gson=new Gson();
                		// The list is created before parsing and is always attached on iqcode "1".
                		// A failed parse, or a null result that makes addAll throw, is caught and
                		// leaves it empty. An array of two objects gives two JmsBean elements, and
                		// "oops" gives zero, so RESPONSE_GetJmsType is always present.
                		ArrayList<JmsBean> mJmsBeanArrayList=new ArrayList<JmsBean>();
                		try{
                			mJmsBeanArrayList.addAll((List<JmsBean>)gson.fromJson(message, new TypeToken<List<JmsBean>>() {}.getType()));
                		}catch (Exception e) {
                			e.printStackTrace();
                		}
                		intent.putExtra("RESPONSE_GetJmsType",mJmsBeanArrayList);
                	}
                }
                if(id.equals("UpdateCzzs"))
                {
                	// UpdateCzzs sets only the action. The final step adds ResultCode for "1", "0"
                	// or null and the token; nothing from the message is forwarded.
                	intent=new Intent("com.minelin.cfb.UpdateCzzs.back.action");
                }
                //退款
                if("RefundStatus".equals(id))
                {
                	intent=new Intent("com.minelin.cfb.RefundStatus_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// RefundStatus and UpdateXxkz below both forward the reply text
							// unchanged under keys named after their ids.
							intent.putExtra("RefundStatus_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //修改消息状态
                if ("UpdateXxkz".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.UpdateXxkz_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("UpdateXxkz_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取驾驶证信息
                if("GetJsz".equals(id))
                {
                	intent=new Intent("com.minelin.cfb.GetJsz_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// GetJsz and GetCard below each parse one object, into JszBean and
							// CardBean respectively. A failed parse leaves only ResultCode "1" and
							// the token.
							JszBean responseModel=gson.fromJson(message, JszBean.class);
							intent.putExtra("GetJsz_RESPONSE_MODEL", responseModel);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取年审信息接口
                if("GetCard".equals(id))
                {
                	intent=new Intent("com.minelin.cfb.GetCard_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							CardBean responseModel=gson.fromJson(message, CardBean.class);
							intent.putExtra("GetCard_RESPONSE_MODEL", responseModel);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //添加拖车信息
                if ("InsertTs".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.InsertTs_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// InsertTs and the car information blocks that follow all use the
							// raw-string pattern, with the extra key formed from the id in upper
							// case plus _RESPONSE_MODEL.
							intent.putExtra("InsertTs_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询车辆信息列表
                if ("QueryCarInfoList".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYCARINFOLIST_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// QueryCarInfoList, QueryCarInfoById, AddCarInfo, AlterCarInfoById and
							// RemoveCarInfoById each have their own action, so a list reply and a
							// single-car reply never reach the same receiver.
							intent.putExtra("QUERYCARINFOLIST_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //根据车辆id查询车辆信息
                if ("QueryCarInfoById".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYCARINFOBYID_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("QUERYCARINFOBYID_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //添加车辆信息
                if ("AddCarInfo".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.ADDCARINFO_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("ADDCARINFO_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //修改车辆信息
                if ("AlterCarInfoById".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.ALTERCARINFOBYID_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("ALTERCARINFOBYID_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //删除车辆信息
                if ("RemoveCarInfoById".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.REMOVECARINFOBYID_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("REMOVECARINFOBYID_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询城市列表所属区域信息
                if ("QueryAreaInfoById".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYAREAINFOBYID_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// QueryAreaInfoById through QueryCityFirstChar forward the text
							// without checking it. An empty decoded message on iqcode "1" is sent
							// as an empty string extra.
							intent.putExtra("QUERYAREAINFOBYID_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //移动车辆信息列表
                if ("QueryMoveCarInfoList".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYMOVECARINFOLIST_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("QUERYMOVECARINFOLIST_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询城市首字母
                if ("QueryCityFirstChar".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYCITYFIRSTCHAR_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("QUERYCITYFIRSTCHAR_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //驾驶证列表查询
                if ("QueryDrivingLicenceList".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYDRIVINGLICENCELIST_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// QueryDrivingLicenceList, QueryRecommendList and QueryScoreCount
							// below follow the same flow: decoded text on "1", the error marker on
							// "0" or null, and no payload for other codes.
							intent.putExtra("QUERYDRIVINGLICENCELIST_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //推荐美容店,用车,保养店
                if ("QueryRecommendList".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYRECOMMENDLIST_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("QUERYRECOMMENDLIST_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询积分
                if ("QueryScoreCount".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYSCORECOUNT_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("QUERYSCORECOUNT_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
              //获取广告位列表
                if ("GetAdList".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.GETADLIST_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// GetAdList and ShowAd are independent commands with separate actions,
							// even though both concern the same content.
							intent.putExtra("GETADLIST_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询广告
                if ("ShowAd".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.SHOWAD_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("SHOWAD_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //主界面默认显示店面
                if ("QueryMainDisplay".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYMAINDISPLAY_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// QueryMainDisplay and UpdateReservationRecord below forward raw text;
							// UpdateReservationRecord pairs with the AddReservationRecord and
							// QueryReservationRecordbymember blocks further down.
							intent.putExtra("QUERYMAINDISPLAY_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //修改确认状态
                if ("UpdateReservationRecord".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.UPDATERESERVATIONRECORD_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("UPDATERESERVATIONRECORD_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //根据分店id获取商品分类
                if ("QueryProductClassify".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYPRODUCTCLASSIFY_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// QueryProductClassify, FindSecondCategory and FindProductListByIds
							// forward the text as-is. The SelectSeconedCatetroySimpleYh block
							// keeps the id's spelling in its action, and the receiver must
							// register that spelling exactly.
							intent.putExtra("QUERYPRODUCTCLASSIFY_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //根据一级分类id查询二级分类id
                if ("FindSecondCategory".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.FINDSECONDCATEGORY_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("FINDSECONDCATEGORY_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //根据二级栏目对应的商品信息
                if ("SelectSeconedCatetroySimpleYh".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.SelectSeconedCatetroySimpleYh_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// The extra key here is the id in upper case, while the action keeps
							// the original mixed case, so the two strings are not interchangeable
							// in a receiver.
							intent.putExtra("SELECTSECONEDCATETROYSIMPLEYH_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //根据推荐分类对应的商品独立id查询商品信息
                if ("FindProductListByIds".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.FINDPRODUCTLISTBYIDS_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("FINDPRODUCTLISTBYIDS_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //保存预订记录
                if ("AddReservationRecord".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.ADDRESERVATIONRECORD_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// AddReservationRecord and QueryReservationRecordbymember forward the
							// reply text; the second's action is the whole id in upper case.
							intent.putExtra("ADDRESERVATIONRECORD_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //轿车预约列表
                if ("QueryReservationRecordbymember".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYRESERVATIONRECORDBYMEMBER_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("QUERYRESERVATIONRECORDBYMEMBER_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询评论列表 
                if ("QueryCommentsList".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.QUERYCOMMENTSLIST_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// QueryCommentsList and FindCompanyProductByVCode below use the same
							// raw pattern and extra key convention.
							intent.putExtra("QUERYCOMMENTSLIST_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //二维码扫描
                if ("FindCompanyProductByVCode".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.FINDCOMPANYPRODUCTBYVCODE_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							intent.putExtra("FINDCOMPANYPRODUCTBYVCODE_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //保存用户分享地址簿
                if ("AddAreaBook".equals(id))
                {
                	// The address book blocks create the intent only inside the "1" branch. A "0",
                	// null or other iqcode leaves intent null, so no broadcast is sent and
                	// receivers waiting on these actions get no error notice.
                	if("1".equals(m_iqcode))
                	{
                		// These address book actions use the com.cheyou prefix rather than
                		// com.minelin.cfb. Receivers must register the exact string, and the extra
                		// keys (AreaBook, AreaBookEdit and so on) hold the decoded text.
                		intent = new Intent("com.cheyou.addareabook.back.action");
                		intent.putExtra("AreaBook", message);
                	}
                }
                //修改地址簿
                if ("ModifyAreaBook".equals(id))
                {
                	if("1".equals(m_iqcode))
                	{
                		intent = new Intent("com.cheyou.addareabookedit.back.action");
                		intent.putExtra("AreaBookEdit", message);
                	}
                }
              //更改默认收货地址
                if ("ModifyDefaultForAreaBook".equals(id))
                {
                	if("1".equals(m_iqcode))
                	{
                		intent = new Intent("com.cheyou.addareabookdefult.back.action");
                		// The extra key keeps its spelling "AreaBookDefult", and receivers must
                		// use that exact key.
                		intent.putExtra("AreaBookDefult", message);
                	}
                }
                //删除地址簿
                if ("RemoveAreaBook".equals(id))
                {
                	if("1".equals(m_iqcode))
                	{
                		intent = new Intent("com.cheyou.addareabookdel.back.action");
                		intent.putExtra("AreaBookDel", message);
                	}
                }
                //查询收货地址簿
                if ("FindAddress".equals(id))
                {
                	if("1".equals(m_iqcode))
                	{
                		// FindAddress replies use the key "AreaBookQuery" and, like the blocks
                		// above, only when iqcode is "1".
                		intent = new Intent("com.cheyou.addareabookquery.back.action");
                		intent.putExtra("AreaBookQuery", message);
                	}
                }
                //区域查询
                if (id.equals("FindArea"))
                {
                	if("1".equals(m_iqcode))
                	{						
                			// FindArea follows the send-only-on-"1" rule as well, and puts the
                			// text under "Area".
                			intent = new Intent("com.cheyou.addressmanagelist.back.action");
                			intent.putExtra("Area", message);
					}
                }
                //首页添加购物车
                if ("AddBuyShoppingCart".equals(id))
                {
					intent=new Intent("com.minelin.cfb.ADDBUYSHOPPINGCART_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							// The shopping cart keys end in _BEAN, but the value is the decoded
							// string, not a bean. Receivers read these keys with getStringExtra;
							// getSerializableExtra would not give a bean here.
							intent.putExtra("ADDBUYSHOPPINGCART_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //首页删除商品
                if ("RemoveShoppingCart".equals(id))
                {
					intent=new Intent("com.minelin.cfb.REMOVESHOPPINGCART_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("REMOVESHOPPINGCART_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //首页修改商品
                if ("UpdateShoppingCart".equals(id))
                {
					intent=new Intent("com.minelin.cfb.UPDATESHOPPINGCART_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("UPDATESHOPPINGCART_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //未登录查询购物车商品
                if ("FindBuyShoppingCart".equals(id))
                {
					intent=new Intent("com.minelin.cfb.FINDBUYSHOPPINGCART_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							// FindBuyShoppingCart and BuyerPriceChecking below forward the
							// server's text; the price check result is passed on without being
							// interpreted here.
							intent.putExtra("FINDBUYSHOPPINGCART_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //购物车结算页价格校验
                if ("BuyerPriceChecking".equals(id))
                {
					intent=new Intent("com.minelin.cfb.BUYERPRICECHECKING_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("BUYERPRICECHECKING_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //创建订单主数据
                if ("AddOrderParent".equals(id))
                {
					intent=new Intent("com.minelin.cfb.ADDORDERPARENT_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							// AddOrderParent, FindOrdersMember, FindOrdersItem, UpdOrderParent and
							// UpdOrder all use the raw-string pattern with _BEAN keys.
							intent.putExtra("ADDORDERPARENT_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //我的拼单
                if ("FindOrdersMember".equals(id))
                {
					intent=new Intent("com.minelin.cfb.FINDORDERSMEMBER_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("FINDORDERSMEMBER_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //拼单详情
                if ("FindOrdersItem".equals(id))
                {
					intent=new Intent("com.minelin.cfb.FINDORDERSITEM_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("FINDORDERSITEM_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //未拼单支付完成
                if ("UpdOrderParent".equals(id))
                {
					intent=new Intent("com.minelin.cfb.UPDORDERPARENT_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("UPDORDERPARENT_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //已拼单支付完成时调用：或者发起拼单支付完成调用
                if ("UpdOrder".equals(id))
                {
					intent=new Intent("com.minelin.cfb.UPDORDER_BACK_ACTION");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("UPDORDER_BEAN", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //类别管理
                if ("SelectCategroy".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SelectCategroy_Back_Action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// The action ends in "_Back_Action" in mixed case. Intent filter
							// matching is case-sensitive, so this string cannot be swapped for the
							// upper-case _BACK_ACTION form used elsewhere.
							intent.putExtra("SelectCategroy_Bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询订单详情条目分享奖励详情
                if ("SelectOrderItemRewDetail".equals(id))
                {
					intent=new Intent("com.minelin.cfb.selectorderitemrewdetail_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// This block uses an all-lower-case action and key, so receivers must
							// copy the casing exactly.
							intent.putExtra("selectorderitemrewdetail_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询商品评论信息
                if ("GetProductReviews".equals(id))
                {
					intent=new Intent("com.minelin.cfb.GetProductReviews_Back_Action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("GetProductReviews_Bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //添加商品评论
                if ("AddReviewForBase".equals(id))
                {
					intent=new Intent("com.minelin.cfb.addreviewforbase_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// AddReviewForBase and AddCompanyReviewForBase forward their reply
							// text under lower-case keys.
							intent.putExtra("addreviewforbase_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //添加店铺评论
                if ("AddCompanyReviewForBase".equals(id))
                {
					intent=new Intent("com.minelin.cfb.addcompanyreviewforbase_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("addcompanyreviewforbase_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //	根据产品ID查询以SpecificationId分组的第一条记录
                if ("GetProductListSpecification".equals(id))
                {
                	intent = new Intent("com.minelin.cfb.GET_PRODUCT_LIST_SPECIFICATION_BACK_ACTION");
                	if("1".equals(m_iqcode))
                	{
						try
						{
							// GetProductListSpecification uses the upper-case RESPONSE_MODEL
							// style, while GetProductdetailsSpecification below uses a _bean key.
							intent.putExtra("GET_PRODUCT_LIST_SPECIFICATION_RESPONSE_MODEL", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
                	else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取ProductId和SpecificationId获取该商品详情。
                if ("GetProductdetailsSpecification".equals(id))
                {
					intent=new Intent("com.minelin.cfb.GetProductdetailsSpecification_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("GetProductdetailsSpecification_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取商品排序列表
                if ("SearchSortList".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchSortList_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// SearchSortList, SearchScreeningList, SearchMerchantList and
							// SearchCategoryList each forward one list reply as text under their
							// own _bean key.
							intent.putExtra("SearchSortList_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取商品筛选列表
                if ("SearchScreeningList".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchScreeningList_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("SearchScreeningList_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取商家列表
                if ("SearchMerchantList".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchMerchantList_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("SearchMerchantList_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取商品类别列表
                if ("SearchCategoryList".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchCategoryList_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("SearchCategoryList_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取跳转路由列表
                if ("GetRouteSkip".equals(id))
                {
					intent=new Intent("com.minelin.cfb.GetRouteSkip_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// GetRouteSkip, SearchOrderListView, QueryOrderDetils and
							// GetMerchantInfo follow the same pattern; no JSON is parsed here.
							intent.putExtra("GetRouteSkip_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //显示订单列表(APP)
                if ("SearchOrderListView".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchOrderListView_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("SearchOrderListView_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //根据订单id查询订单详情
                if ("QueryOrderDetils".equals(id))
                {
					intent=new Intent("com.minelin.cfb.QueryOrderDetils_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("QueryOrderDetils_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //商家信息返回
                if ("GetMerchantInfo".equals(id))
                {
					intent=new Intent("com.minelin.cfb.GetMerchantInfo_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("GetMerchantInfo_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //创建子订单
                if ("CreateOrder".equals(id))
                {
					intent=new Intent("com.minelin.cfb.CreateOrder_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// CreateOrder, ComValidation and UpdateOrderStatus forward the reply
							// text; UpdateOrderStatus and the older OrderStatus block use
							// different actions and keys.
							intent.putExtra("CreateOrder_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //合单购物车商品校验返回
                if ("ComValidation".equals(id))
                {
					intent=new Intent("com.minelin.cfb.ComValidation_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("ComValidation_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //改变订单状态
                if ("UpdateOrderStatus".equals(id))
                {
					intent=new Intent("com.minelin.cfb.UpdateOrderStatus_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("UpdateOrderStatus_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //找回账号密码
                if ("FindAcountPassword".equals(id))
                {
					intent=new Intent("com.minelin.cfb.FindAcountPassword_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// FindAcountPassword uses a _response_model key in lower case.
							intent.putExtra("FindAcountPassword_response_model", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //获取用户账户信息
                if ("GetMemberAccountInfo".equals(id))
                {
					intent=new Intent("com.minelin.cfb.GetMemberAccountInfo_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// This key has a double underscore before "response_model", and
							// receivers must use that exact form.
							intent.putExtra("GetMemberAccountInfo__response_model", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //根据手机号判断是否注册
                if ("FindAccountInfo".equals(id))
                {
					intent=new Intent("com.minelin.cfb.FindAccountInfo_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// The FindAccountInfo key also has the double underscore.
							intent.putExtra("FindAccountInfo__response_model", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}

                //会员账号充值成功返回
                if ("MemberAccountCharge".equals(id))
                {
					intent=new Intent("com.minelin.cfb.MemberAccountCharge_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// MemberAccountCharge, GetAccountTransaction and UpdateAcountPassword
							// below forward account replies as raw text.
							intent.putExtra("MemberAccountCharge_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //查询成员账户交易
                if ("GetAccountTransaction".equals(id))
                {
					intent=new Intent("com.minelin.cfb.GetAccountTransaction_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("GetAccountTransaction_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //会员修改密码
                if ("UpdateAcountPassword".equals(id))
                {
					intent=new Intent("com.minelin.cfb.UpdateAcountPassword_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("UpdateAcountPassword__response_model", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //用户小程序充值返回ID
                if ("CreatePaymentOrder".equals(id))
                {
					intent=new Intent("com.minelin.cfb.CreatePaymentOrder_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// CreatePaymentOrder and AccountPay forward the payment reply text
							// unchanged under _bean keys.
							intent.putExtra("CreatePaymentOrder_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                
                //会员账户 余额进行购物车结算提使用
                if ("AccountPay".equals(id))
                {
					intent=new Intent("com.minelin.cfb.AccountPay_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("AccountPay_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                
                
                //保存店铺评论
                if ("AddBusinessReview".equals(id))
                {
					intent=new Intent("com.minelin.cfb.AddBusinessReview_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// AddBusinessReview forwards its reply the same way, under
							// AddBusinessReview_bean.
							intent.putExtra("AddBusinessReview_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                
                //获取所有服务做订单信息流分类A
                if ("SearchOrderStatusListFlowA".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchOrderStatusListFlowA_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// SearchOrderStatusListFlowA, SearchOrderListViewFlowA and
							// UpdateOrderStatusFlowA each have their own action and key, distinct
							// from the non-FlowA blocks with similar names.
							intent.putExtra("SearchOrderStatusListFlowA_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}

                //获取所有服务做订单信息流分类A
                if ("SearchOrderListViewFlowA".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchOrderListViewFlowA_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("SearchOrderListViewFlowA_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                //服务单订单分类A 改变订单状态
                if ("UpdateOrderStatusFlowA".equals(id))
                {
					intent=new Intent("com.minelin.cfb.UpdateOrderStatusFlowA_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("UpdateOrderStatusFlowA_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                //申请订单退款
                if ("ApplyForRefund".equals(id))
                {
					intent=new Intent("com.minelin.cfb.ApplyForRefund_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// ApplyForRefund has its own action, separate from the RefundStatus
							// block above.
							intent.putExtra("ApplyForRefund_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                /*订单详情条目商品评价信息添加*/
                if ("AddCommodityReview".equals(id))
                {
					intent=new Intent("com.minelin.cfb.AddCommodityReview_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// AddCommodityReview, FindCommentGoodsByOrder and SearchGoodsReviews
							// forward review replies as text.
							intent.putExtra("AddCommodityReview_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                /*用户根据订单查询订单详情条目商品评价信息*/
                if ("FindCommentGoodsByOrder".equals(id))
                {
					intent=new Intent("com.minelin.cfb.FindCommentGoodsByOrder_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("FindCommentGoodsByOrder_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                //查询服务评价商品
                if ("SearchGoodsReviews".equals(id))
                {
					intent=new Intent("com.minelin.cfb.SearchGoodsReviews_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("SearchGoodsReviews_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                
                //充值卡充值订单
                if ("PrepaidCardAccountCharge".equals(id))
                {
					intent=new Intent("com.minelin.cfb.PrepaidCardAccountCharge_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// PrepaidCardAccountCharge and CreateOrderVerificode use the same
							// raw-string flow under their _bean keys.
							intent.putExtra("PrepaidCardAccountCharge_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                //创建核销码存入数据库
                if ("CreateOrderVerificode".equals(id))
                {
					intent=new Intent("com.minelin.cfb.CreateOrderVerificode_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							intent.putExtra("CreateOrderVerificode_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					} 
					else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
				}
                
                
                //获取支付链接返回小程序
                if ("GetPaymentLink".equals(id))
                {
					intent=new Intent("com.minelin.cfb.GetPaymentLink_back_action");
					if("1".equals(m_iqcode))
					{
						try
						{
							// GetPaymentLink forwards the reply text as-is under
							// GetPaymentLink_bean.
							intent.putExtra("GetPaymentLink_bean", message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}else if ("0".equals(m_iqcode) || m_iqcode == null)
					{
						intent.putExtra("ResultCode","SERVER_RESPONSE_ERROR");
					}
					
				}
                
                
                
                // The send happens once, after all the blocks, so each block only prepares its
                // intent. Worked case: id "GetConfig" with iqcode "0" gets ResultCode
                // "SERVER_RESPONSE_ERROR" again here, plus the token, and is sent with no payload
                // extra. The same id with iqcode "2" gets only the token.
                if (intent!=null) 
                {
                	if("1".equals(m_iqcode)){
                		// The success value is the literal "1", so receivers compare ResultCode
                		// with "1" and with "SERVER_RESPONSE_ERROR".
                		intent.putExtra("ResultCode", m_iqcode);
                	}else if("0".equals(m_iqcode)||m_iqcode==null){
                		intent.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
                	}
					// The token is attached whatever the iqcode. A null token gives a null extra,
					// which getStringExtra returns as null in the receiver.
					intent.putExtra("token", token);
					// As with the push broadcast, setPackage keeps the response inside the
					// application's own package.
					intent.setPackage(mXMPPManager.getmNotificationService().getPackageName());
                	Log.d(TAG, "Ready to send Broadcast. has response.");
                	// sendBroadcast is asynchronous, so processPacket returns without waiting for
                	// receivers, and a receiver's exceptions do not come back here.
                	mXMPPManager.getmNotificationService().sendBroadcast(intent);
				}

            }
        }
    }
    
    /**
     * Log tag used by the Log.d calls above. As a static field it can be declared below the method
     * that uses it.
     */
    private static final String TAG = "NotificationPacketListener";
    /**
     * Parser shared by the response blocks through this instance. It is null until the first
     * namespace-matching packet and is replaced with a new Gson on each one after that.
     */
    private Gson gson=null;
    
}
