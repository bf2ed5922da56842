/*
 * Turns app requests into server calls, and server replies into model objects. parseHttpProtocol
 * picks a private getter by protocol number and request class. The getter fetches a JSON reply
 * string from HttpCommunicator, fills a response model with the single-object parser, and then
 * re-parses list strings held on that model into typed element arrays through the array parser,
 * which is keyed by protocol and selector. A null reply, or either of two exact error texts,
 * raises a ProtocolException subtype; other parse failures give null results. Socket messages are
 * sent or decoded by protocol number, and the image helpers turn paths into image ids on the
 * models.
 */
package com.weldarix.tymarket.protocol;

import android.content.Context;
import android.util.Log;

import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.net.HttpCommunicator;
import com.weldarix.tymarket.protocol.ProtocolException.LoadDataException;
import com.weldarix.tymarket.protocol.ProtocolException.NetworkErrorException;
import com.weldarix.tymarket.protocol.ProtocolException.ParameterException;
import com.weldarix.tymarket.protocol.ProtocolException.ServerResponseException;
import com.weldarix.tymarket.protocol.model.element.ActState;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.CategoryModel;
import com.weldarix.tymarket.protocol.model.element.CommentImageModel;
import com.weldarix.tymarket.protocol.model.element.ExchangeCertificate;
import com.weldarix.tymarket.protocol.model.element.ImageModel;
import com.weldarix.tymarket.protocol.model.element.InvoiceInfo;
import com.weldarix.tymarket.protocol.model.element.KeyWord;
import com.weldarix.tymarket.protocol.model.element.LifeProvinceModel;
import com.weldarix.tymarket.protocol.model.element.LifeUpdateModel;
import com.weldarix.tymarket.protocol.model.element.NewRecommendModel;
import com.weldarix.tymarket.protocol.model.element.OrderInfo;
import com.weldarix.tymarket.protocol.model.element.PackageInfo;
import com.weldarix.tymarket.protocol.model.element.PackageProductInfo;
import com.weldarix.tymarket.protocol.model.element.PendingComment;
import com.weldarix.tymarket.protocol.model.element.PendingPay;
import com.weldarix.tymarket.protocol.model.element.ProductAttribute;
import com.weldarix.tymarket.protocol.model.element.ProductAttributeDefinition;
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.protocol.model.element.ProvinceModel;
import com.weldarix.tymarket.protocol.model.element.PushMessage;
import com.weldarix.tymarket.protocol.model.element.RecommendInfo;
import com.weldarix.tymarket.protocol.model.element.SalesPromotionModel;
import com.weldarix.tymarket.protocol.model.element.ServicesNetworkModel;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.element.TYShopPictureModel;
import com.weldarix.tymarket.protocol.model.element.TypeTag;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ActInfoModel;
import com.weldarix.tymarket.protocol.model.rsp.CategoryListModel;
import com.weldarix.tymarket.protocol.model.rsp.ExchangeDetailModel;
import com.weldarix.tymarket.protocol.model.rsp.GetDateZeroModel;
import com.weldarix.tymarket.protocol.model.rsp.HeartBeatModel;
import com.weldarix.tymarket.protocol.model.rsp.HistoryListModel;
import com.weldarix.tymarket.protocol.model.rsp.InvoiceInfoModel;
import com.weldarix.tymarket.protocol.model.rsp.KeyWordModel;
import com.weldarix.tymarket.protocol.model.rsp.LifeProvinceListModel;
import com.weldarix.tymarket.protocol.model.rsp.LifeUpdateListModel;
import com.weldarix.tymarket.protocol.model.rsp.LoginResultModel;
import com.weldarix.tymarket.protocol.model.rsp.LogisticsModel;
import com.weldarix.tymarket.protocol.model.rsp.NewRecommendListModel;
import com.weldarix.tymarket.protocol.model.rsp.OrderConfirmModel;
import com.weldarix.tymarket.protocol.model.rsp.OrderDetailModel;
import com.weldarix.tymarket.protocol.model.rsp.PackageListModel;
import com.weldarix.tymarket.protocol.model.rsp.PaymentCheckModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductCommentModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductInfoCommentModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductInfoModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductListModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductTypeModel;
import com.weldarix.tymarket.protocol.model.rsp.PromotInfoModel;
import com.weldarix.tymarket.protocol.model.rsp.ProvinceListModel;
import com.weldarix.tymarket.protocol.model.rsp.PushMessageModel;
import com.weldarix.tymarket.protocol.model.rsp.RecommendModel;
import com.weldarix.tymarket.protocol.model.rsp.RecommendPageModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.protocol.model.rsp.RockAndRockModel;
import com.weldarix.tymarket.protocol.model.rsp.SalesPromotionListModel;
import com.weldarix.tymarket.protocol.model.rsp.SearchResultModel;
import com.weldarix.tymarket.protocol.model.rsp.ServicesNetworkListModel;
import com.weldarix.tymarket.protocol.model.rsp.SetPushResultModel;
import com.weldarix.tymarket.protocol.model.rsp.ShippingAddressModel;
import com.weldarix.tymarket.protocol.model.rsp.ShoppingCartListModel;
import com.weldarix.tymarket.protocol.model.rsp.TYShopPictureListModel;
import com.weldarix.tymarket.protocol.model.rsp.TYShopProvinceModel;
import com.weldarix.tymarket.protocol.model.rsp.TYShopUpdateModel;
import com.weldarix.tymarket.protocol.model.rsp.TypeTagModel;
import com.weldarix.tymarket.protocol.model.rsp.UserInfoDetailModel;
import com.weldarix.tymarket.protocol.model.rsp.UserInfoModel;
import com.weldarix.tymarket.protocol.model.rsp.WidgetModel;
import com.weldarix.tymarket.service.SocketService;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.JSONParseUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.ReflectUtil;
import com.weldarix.tymarket.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that holds one Context and reaches the HTTP layer only through getConn,
 * so every getter uses the Context given on first creation.
 */
public class ProtocolParse {
	
	/**
	 * Log tag used for the parse and image-loading error messages in this class.
	 */
	private static final String TAG = "ProtocolParse";

	/**
	 * Lazily created shared instance; it stays null until the first getInstance call.
	 */
	private static ProtocolParse instance = null;
	
	/**
	 * Context handed to HttpCommunicator.getInstance on every getConn call; it is set once by the
	 * constructor.
	 */
	private Context context;
	
	private ProtocolParse(Context context) {
		this.context = context;
	}
	
	/**
	 * Creates the instance on the first call only. A Context passed on a later call is ignored, so
	 * the first caller's Context is used for all network access afterwards.
	 */
	public static ProtocolParse getInstance(Context context) {
		if(instance == null) {
			instance = new ProtocolParse(context);
		}
		return instance;
	}
	
	/**
	 * Entry point for HTTP protocols. It returns a one-element array for replies parsed into a
	 * single model, and the parsed element array for replies that are a bare JSON array (protocols
	 * 5, 11, 13, 24, 41, 42, 54). It returns null when the protocol number is unknown, when the
	 * request is not the class the case expects, or when parsing fails.
	 */
	public BaseProtocolModel[] parseHttpProtocol(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		BaseProtocolModel[] arrayProtocolModel = null;
		BaseProtocolModel[] responseModels = null;
		// The protocol number alone does not choose the handler: each case also checks the
		// request's class with instanceof. A mismatch leaves responseModels null, so the caller
		// sees the same null as for an unknown protocol.
		switch (baseProtocolModel.getProtocol()) {
		case 1:
			if(baseProtocolModel instanceof ProtocolRequestModel.UserInfo) {
				ProtocolRequestModel.UserInfo userInfo = (ProtocolRequestModel.UserInfo)baseProtocolModel;
				responseModels = new UserInfoModel[1];
				responseModels[0] = getUserInfo(userInfo);
			}
			break;
		case 2:
		case 3:
		case 4:
		case 8:
		case 9:
		case 14:
		case 27:
		case 34:
		case 35:
		case 36:
		case 38:
		case 51:
		case 52:
		case 55:
		case 61:
		case 62:
		case 63:
		case 66:
		case 74:
		case 78:
		case 77:
		case 91:
		case 100:
		case 101:
		case 102:
			// These protocols all reply with a plain status object. They share one ResultModel
			// path, and getResult runs a second switch on the same number to pick the matching
			// HttpCommunicator call.
			responseModels = new ResultModel[1];
			responseModels[0] = getResult(baseProtocolModel);
			break;
		case 5:
			if(baseProtocolModel instanceof ProtocolRequestModel.AddressFetch) {
				ProtocolRequestModel.AddressFetch addressFetch = (ProtocolRequestModel.AddressFetch)baseProtocolModel;
				// The reply is a top-level JSON array, so the getter's array result becomes the
				// response array directly instead of being wrapped in a one-element array.
				responseModels = getShippingAddressModelList(addressFetch);
			}
			break;
		case 6:
			if(baseProtocolModel instanceof ProtocolRequestModel.Login) {
				ProtocolRequestModel.Login login = (ProtocolRequestModel.Login)baseProtocolModel;
				responseModels = new LoginResultModel[1];
				responseModels[0] = getLoginResult(login);
			}
			break;
		case 7:
			if(baseProtocolModel instanceof ProtocolRequestModel.UserInfoDetail) {
				ProtocolRequestModel.UserInfoDetail userInfoDetail = (ProtocolRequestModel.UserInfoDetail)baseProtocolModel;
				responseModels = new UserInfoDetailModel[1];
				responseModels[0] = getUserInfoDetailModel(userInfoDetail);
			}
			break;
		case 11:
			if(baseProtocolModel instanceof ProtocolRequestModel.Recommend) {
				ProtocolRequestModel.Recommend recommend = (ProtocolRequestModel.Recommend)baseProtocolModel;
				responseModels = getRecommendList(recommend);
			}
			break;
		case 12:
			if(baseProtocolModel instanceof ProtocolRequestModel.RecommendPage) {
				ProtocolRequestModel.RecommendPage recommendPage = (ProtocolRequestModel.RecommendPage)baseProtocolModel;
				responseModels = new RecommendPageModel[1];
				responseModels[0] = getRecommendPageList(recommendPage);
			}
			break;
		case 13:
			if(baseProtocolModel instanceof ProtocolRequestModel.ProductType) {
				ProtocolRequestModel.ProductType productType = (ProtocolRequestModel.ProductType)baseProtocolModel;
				responseModels = getProductTypeList(productType);
			}
			break;
		case 16:
			if(baseProtocolModel instanceof ProtocolRequestModel.TYMarketWidget) {
				ProtocolRequestModel.TYMarketWidget widget = (ProtocolRequestModel.TYMarketWidget)baseProtocolModel;
				responseModels = new WidgetModel[1];
				responseModels[0] = getWidget(widget);
			}
			break;
		case 21:
			if(baseProtocolModel instanceof ProtocolRequestModel.ProductList) {
				ProtocolRequestModel.ProductList productList = (ProtocolRequestModel.ProductList)baseProtocolModel;
				responseModels = new ProductListModel[1];
				responseModels[0] = getProductList(productList);
			}
			break;
		case 22:
			if(baseProtocolModel instanceof ProtocolRequestModel.ProductInfo) {
				ProtocolRequestModel.ProductInfo productInfo = (ProtocolRequestModel.ProductInfo)baseProtocolModel;
				responseModels = new ProductInfoModel[1];
				responseModels[0] = getProductInfo(productInfo);
			}
			break;
		case 24:
			if(baseProtocolModel instanceof ProtocolRequestModel.ProductRecommend) {
				ProtocolRequestModel.ProductRecommend productRecommend = (ProtocolRequestModel.ProductRecommend)baseProtocolModel;
				responseModels = getProductCommentList(productRecommend);
			}
			break;
		case 25:
			if(baseProtocolModel instanceof ProtocolRequestModel.PackageList) {
				ProtocolRequestModel.PackageList packList = (ProtocolRequestModel.PackageList)baseProtocolModel;
				responseModels = new PackageListModel[1];
				responseModels[0] = getPackageList(packList);
			}
			break;
		case 26:
			if(baseProtocolModel instanceof ProtocolRequestModel.ProductInfoRecommend) {
				ProtocolRequestModel.ProductInfoRecommend productRecommend = (ProtocolRequestModel.ProductInfoRecommend)baseProtocolModel;
				responseModels = new ProductInfoCommentModel[1];
				responseModels[0] = getProductInfoForComment(productRecommend);
			}
			break;
		case 31:
			if(baseProtocolModel instanceof ProtocolRequestModel.ShoppingCartList) {
				ProtocolRequestModel.ShoppingCartList messageList = (ProtocolRequestModel.ShoppingCartList)baseProtocolModel;
				responseModels = new ShoppingCartListModel[1];
				responseModels[0] = getShoppingCartList(messageList);
			}
			break;
		case 32:
			if(baseProtocolModel instanceof ProtocolRequestModel.OrderConfirm) {
				ProtocolRequestModel.OrderConfirm orderConfirm = (ProtocolRequestModel.OrderConfirm)baseProtocolModel;
				responseModels = new OrderConfirmModel[1];
				// Protocol 32 and protocol 64 (below) both go through getOrderConfirm. The flag
				// only chooses the HttpCommunicator request, and both protocol numbers map to
				// ShoppingCartProduct elements in the array parser.
				responseModels[0] = getOrderConfirm(orderConfirm, false);
			}
			break;
		case 33:
			if(baseProtocolModel instanceof ProtocolRequestModel.HistoryList) {
				ProtocolRequestModel.HistoryList messageList = (ProtocolRequestModel.HistoryList)baseProtocolModel;
				responseModels = new HistoryListModel[1];
				responseModels[0] = getHistoryList(messageList);
			}
			break;
		case 37:
			if(baseProtocolModel instanceof ProtocolRequestModel.PaymentCheck) {
				ProtocolRequestModel.PaymentCheck paymentCheck = (ProtocolRequestModel.PaymentCheck)baseProtocolModel;
				responseModels = new PaymentCheckModel[1];
				responseModels[0] = getPaymentCheck(paymentCheck);
			}
			break;
		case 39:
			if(baseProtocolModel instanceof ProtocolRequestModel.OrderDetail) {
				ProtocolRequestModel.OrderDetail messageList = (ProtocolRequestModel.OrderDetail)baseProtocolModel;
				responseModels = new OrderDetailModel[1];
				responseModels[0] = getOrderDetail(messageList);
			}
			break;
		case 41:
			if(baseProtocolModel instanceof ProtocolRequestModel.TYShopProvince) {
				ProtocolRequestModel.TYShopProvince tyShopProvince = (ProtocolRequestModel.TYShopProvince)baseProtocolModel;
				responseModels = getTYShopProvinceList(tyShopProvince);
			}
			break;
		case 42:
			if(baseProtocolModel instanceof ProtocolRequestModel.TYShopUpdate) {
				ProtocolRequestModel.TYShopUpdate tyShopUpdate = (ProtocolRequestModel.TYShopUpdate)baseProtocolModel;
				responseModels = getTYShopUdateList(tyShopUpdate);
			}
			break;
		case 53:
			if(baseProtocolModel instanceof ProtocolRequestModel.ExchangeDetail) {
				ProtocolRequestModel.ExchangeDetail messageList = (ProtocolRequestModel.ExchangeDetail)baseProtocolModel;
				responseModels = new ExchangeDetailModel[1];
				responseModels[0] = getExchangeDetail(messageList);
			}
			break;
		case 54:
			if(baseProtocolModel instanceof ProtocolRequestModel.GetLogisticsCompany) {
				ProtocolRequestModel.GetLogisticsCompany getLogisticsCompany = (ProtocolRequestModel.GetLogisticsCompany)baseProtocolModel;
				responseModels = getLogisticsList(getLogisticsCompany);
			}
			break;
		case 64:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestBuyNow) {
				ProtocolRequestModel.RequestBuyNow requestBuyNow = (ProtocolRequestModel.RequestBuyNow)baseProtocolModel;
				responseModels = new OrderConfirmModel[1];
				responseModels[0] = getOrderConfirm(requestBuyNow, true);
			}
			break;
		case 65:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestTypeTag) {
				ProtocolRequestModel.RequestTypeTag requestRecommend = (ProtocolRequestModel.RequestTypeTag)baseProtocolModel;
				responseModels = new TypeTagModel[1];
				responseModels[0] = getTypeTagList(requestRecommend);
			}
			break;
		case 71:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestSearchRecommendKey) {
				ProtocolRequestModel.RequestSearchRecommendKey requestSearchRecommendKey = (ProtocolRequestModel.RequestSearchRecommendKey)baseProtocolModel;
				responseModels = new KeyWordModel[1];
				responseModels[0] = getSearchRecommendKeyList(requestSearchRecommendKey);
			}
			break;
		case 72:
			if(baseProtocolModel instanceof ProtocolRequestModel.Search) {
				ProtocolRequestModel.Search product = (ProtocolRequestModel.Search)baseProtocolModel;
				responseModels = new SearchResultModel[1];
				responseModels[0] = getSearchResultList(product);
			}
			break;
		case 73:
			if(baseProtocolModel instanceof ProtocolRequestModel.SearchKeyWord) {
				ProtocolRequestModel.SearchKeyWord messageList = (ProtocolRequestModel.SearchKeyWord)baseProtocolModel;
				responseModels = new KeyWordModel[1];
				responseModels[0] = getSearchKeyWordList(messageList);
			}
			break;
		case 75:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestInvoice) {
				ProtocolRequestModel.RequestInvoice invoice = (ProtocolRequestModel.RequestInvoice)baseProtocolModel;
				responseModels = new InvoiceInfoModel[1];
				responseModels[0] = getRequestInvoiceInfoList(invoice);
			}
			break;
			/**
			 * 请求冲送
			 */
		case 67: 
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestPromot) {
				ProtocolRequestModel.RequestPromot requestPromot = (ProtocolRequestModel.RequestPromot)baseProtocolModel;
				responseModels = new PromotInfoModel[1];
				responseModels[0] = getRequestPromotInfoList(requestPromot);
			}
			break;
		case 68:
			Log.d("gyp","Category list");
			// Only RequestCategoryList is handled here; the debug log above runs even when the
			// instanceof check fails.
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestCategoryList) {
				ProtocolRequestModel.RequestCategoryList requestList = (ProtocolRequestModel.RequestCategoryList)baseProtocolModel;
				responseModels = new CategoryListModel[1];
				responseModels[0] = getCategoryList(requestList);
			}
			break;
		case 76:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestGetActInfo) {
				ProtocolRequestModel.RequestGetActInfo getActInfo = (ProtocolRequestModel.RequestGetActInfo)baseProtocolModel;
				responseModels = new ActInfoModel[1];
				responseModels[0] = getRequestActInfo(getActInfo);
			}
			break;
		case 80:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestNewRecommend) {
				ProtocolRequestModel.RequestNewRecommend newRecommend = (ProtocolRequestModel.RequestNewRecommend)baseProtocolModel;
				responseModels = new NewRecommendListModel[1];
				responseModels[0] = getNewRecommendListModelList(newRecommend);
			}
			break;
		case 81:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestSalesPromotion) {
				ProtocolRequestModel.RequestSalesPromotion requestSalesPromotion = (ProtocolRequestModel.RequestSalesPromotion)baseProtocolModel;
				responseModels = new SalesPromotionListModel[1];
				responseModels[0] = getSalesPromotionList(requestSalesPromotion);
			}
			break;
		case 82:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestProvince) {
				ProtocolRequestModel.RequestProvince requestProvince = (ProtocolRequestModel.RequestProvince)baseProtocolModel;
				responseModels = new ProvinceListModel[1];
				responseModels[0] = getProvinceListModelList(requestProvince);
			}
			break;
		case 83:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestServicesNetwork) {
				ProtocolRequestModel.RequestServicesNetwork requestServicesNetwork = (ProtocolRequestModel.RequestServicesNetwork)baseProtocolModel;
				responseModels = new ServicesNetworkListModel[1];
				responseModels[0] = getServicesNetworkListModelList(requestServicesNetwork);
			}
			break;
		case 84:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestLifeProvinceList) {
				ProtocolRequestModel.RequestLifeProvinceList requestLifeProvinceList = (ProtocolRequestModel.RequestLifeProvinceList)baseProtocolModel;
				responseModels = new LifeProvinceListModel[1];
				responseModels[0] = getLifeProvinceListModelList(requestLifeProvinceList);
			}
			break;
		case 85:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestLifeUpdateList) {
				ProtocolRequestModel.RequestLifeUpdateList requestLifeUpdateList = (ProtocolRequestModel.RequestLifeUpdateList)baseProtocolModel;
				responseModels = new LifeUpdateListModel[1];
				responseModels[0] = getLifeUpdateListModelList(requestLifeUpdateList);
			}
			break;
		case 801:
			if(baseProtocolModel instanceof ProtocolRequestModel.IMRequest) {
				// The HTTP form of the push-message protocol. Its element list is parsed as
				// PushMessage, the same element type the socket path uses for protocol 904.
				ProtocolRequestModel.IMRequest imRequest = (ProtocolRequestModel.IMRequest)baseProtocolModel;
				responseModels = new PushMessageModel[1];
				responseModels[0] = getIM(imRequest);
			}
			break;
		case 86:
			if(baseProtocolModel instanceof ProtocolRequestModel.GetRockAndRock) {
				ProtocolRequestModel.GetRockAndRock getRockAndRock = (ProtocolRequestModel.GetRockAndRock) baseProtocolModel;
				responseModels = new RockAndRockModel[1];
				responseModels[0] = getRockAndRockList(getRockAndRock);
			}
			break;
		case 87:
			if(baseProtocolModel instanceof ProtocolRequestModel.TYShopPicture) {
				ProtocolRequestModel.TYShopPicture tyShopPicture = (ProtocolRequestModel.TYShopPicture) baseProtocolModel;
				responseModels = new TYShopPictureListModel[1];
				responseModels[0] = getTYShopPictureList(tyShopPicture);
			}
			break;
		case 88:
			if(baseProtocolModel instanceof ProtocolRequestModel.GetDateZero) {
				ProtocolRequestModel.GetDateZero dateZero = (ProtocolRequestModel.GetDateZero) baseProtocolModel;
				responseModels = new GetDateZeroModel[1];
				responseModels[0] = getDateZeroList(dateZero);
			}
			break;
		// Unlisted protocol numbers fall through with responseModels still null.
		default:
			break;
		}
		
		// Single-model getters return null on failure, which would leave a one-element array
		// holding null. Example: a failed login parse gives [null], which is replaced here by
		// arrayProtocolModel, always null, so callers test only the array reference. Array results
		// never reach this replacement with a null first element, because their elements are built
		// fresh.
		if(responseModels != null && responseModels.length > 0 && responseModels[0] == null) {
			responseModels = arrayProtocolModel;
		}
		
		return responseModels;
	}
	
	/**
	 * Outgoing socket path: it handles only 901 and 905 and does nothing for a null model or any
	 * other number. It returns nothing, because replies arrive separately through the String
	 * overload below.
	 */
	public void parseSocketProtocol(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		if(baseProtocolModel != null){
			switch (baseProtocolModel.getProtocol()) {
				case 901:
					if(baseProtocolModel instanceof ProtocolRequestModel.SetPush) {

						ProtocolRequestModel.SetPush setPush = (ProtocolRequestModel.SetPush)baseProtocolModel;
						// ReflectUtil builds the JSON text from the request object's fields.
						// SocketService.sendMessage then sends that text without waiting for a
						// reply.
						String jsonStr = ReflectUtil.getInstance().getJsonString(setPush);
						SocketService.sendMessage(jsonStr);
					}
					break;
				case 905:
					if(baseProtocolModel instanceof ProtocolRequestModel.HeartBeat) {
						ProtocolRequestModel.HeartBeat heartBeat = (ProtocolRequestModel.HeartBeat)baseProtocolModel;
						String jsonStr = ReflectUtil.getInstance().getJsonString(heartBeat);
						SocketService.sendMessage(jsonStr);
					}
					break;
			}
		}
	}
	
	/**
	 * Incoming socket path: it decodes a pushed JSON string by its "Protocol" field into a
	 * one-element response array. It returns null for an unhandled number or when the top-level
	 * parse fails.
	 */
	public BaseProtocolModel[] parseSocketProtocol(String jsonStr) throws NetworkErrorException, ParameterException, ServerResponseException {
		BaseProtocolModel[] arrayProtocolModel = null;
		// Replacing null with "" keeps checkResponseJSONStr from throwing NetworkErrorException,
		// because only a null string triggers that exception.
		if(jsonStr == null)
			jsonStr = "";
		BaseProtocolModel[] responseModels = null;
		// The result is always true unless it throws, so checkOK never skips the block. The call
		// exists only to raise the two exact-text error replies as exceptions.
		boolean checkOK = checkResponseJSONStr(jsonStr,false);
		try {
			if(checkOK) {
				
				JSONObject jsonObjectTemp = JSONParseUtil.getInstance().complieJSONObject(jsonStr);
				// The dispatch number is read from the payload itself, not from a request model,
				// so the same number has to be listed in the array parser's switch for nested
				// lists.
				int protocol = JSONParseUtil.getInstance().getInt(jsonObjectTemp,"Protocol");
				switch (protocol) {

					// Each case builds its response model before parsing. A false parse result
					// returns arrayProtocolModel, which is null, rather than the partially filled
					// array.
					case 902: {
						responseModels = new SetPushResultModel[1];
						responseModels[0] = new SetPushResultModel();
						boolean result = parseResponseJSONStr(responseModels[0],
								jsonStr);
						if (!result)
							return arrayProtocolModel;
					}
						break;
					case 904: {
						PushMessageModel pushMessageModel = new PushMessageModel();
						responseModels = new PushMessageModel[1];
						responseModels[0] = pushMessageModel;
						boolean result = parseResponseJSONStr(responseModels[0],
								jsonStr);
						if (!result)
							return arrayProtocolModel;
						// The message list is a JSON string kept on the parsed model. Re-parsing
						// it with protocol 904 and selector "list" selects the PushMessage case,
						// and selector mode skips the null and error-text checks for this nested
						// string.
						pushMessageModel.setPushMessages((PushMessage[]) parseResponseJSONStr(null,
								pushMessageModel.getList(), protocol, "list"));
					}
						break;
					case 906: {
						responseModels = new HeartBeatModel[1];
						responseModels[0] = new HeartBeatModel();
						boolean result = parseResponseJSONStr(responseModels[0],
								jsonStr);
						if (!result)
							return arrayProtocolModel;
					}
						break;

				}
			}
		} catch (Exception e) {
			// Any exception caught here is logged, and the method returns whatever responseModels
			// held when it was thrown, so a caller can receive a model whose nested list was never
			// set.
			LogUtil.e(TAG, "parseSocketProtocol, e=" + e.toString());
		}
		return responseModels;
	}
	
	/**
	 * Fetches the user-info reply and fills a UserInfoModel; a failed parse returns null, which
	 * parseHttpProtocol turns into a null array.
	 */
	private UserInfoModel getUserInfo(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		UserInfoModel responseModel = new UserInfoModel();
		String jsonStr = getConn().getUserInfoJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(!result)
			responseModel = null;
		return responseModel;
	}
	
	/**
	 * The reply is a bare JSON array. A null selector sends it through the strict null and
	 * error-text checks, and protocol 5 builds ShippingAddressModel elements, matching the cast
	 * here.
	 */
	private ShippingAddressModel[] getShippingAddressModelList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ShippingAddressModel[] arrayModddelElement = null;
		String jsonStr = getConn().getAddressFetchJsonStr(baseProtocolModel);
		arrayModddelElement = (ShippingAddressModel[])parseResponseJSONStr(arrayModddelElement, jsonStr,
				baseProtocolModel.getProtocol(), null);
		return arrayModddelElement;
	}
	
	/**
	 * Two-stage parse: the top-level object first, then three list strings from the filled model
	 * (actlist, payOrder, chatOrder). Each is parsed under protocol 7 with its selector choosing
	 * ActState, PendingPay or PendingComment. The lists are parsed only when the first stage
	 * succeeded.
	 */
	private UserInfoDetailModel getUserInfoDetailModel(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		UserInfoDetailModel userInfoDetailModel = new UserInfoDetailModel();
		String jsonStr = getConn().getUserInfoDetailJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(userInfoDetailModel, jsonStr);
		if(result) {
			ActState[] arrayActState = null;
			arrayActState = (ActState[])parseResponseJSONStr(arrayActState, userInfoDetailModel.getActlist(),
					baseProtocolModel.getProtocol(), "actlist");
			userInfoDetailModel.setActStates(arrayActState);
			
			PendingPay[] arrayPendingPay = null;
			arrayPendingPay = (PendingPay[])parseResponseJSONStr(arrayPendingPay, userInfoDetailModel.getPayOrder(),
					baseProtocolModel.getProtocol(), "payOrder");
			userInfoDetailModel.setPendingPays(arrayPendingPay);
			
			PendingComment[] arrayPendingComment = null;
			arrayPendingComment = (PendingComment[])parseResponseJSONStr(arrayPendingComment, userInfoDetailModel.getChatOrder(),
					baseProtocolModel.getProtocol(), "chatOrder");
			userInfoDetailModel.setPendingComments(arrayPendingComment);
		} else {
			userInfoDetailModel = null;
		}
		return userInfoDetailModel;
	}
	
	/**
	 * Unlike the other getters, this one casts to Login before the call. parseHttpProtocol has
	 * already checked that type, so the cast matches.
	 */
	private LoginResultModel getLoginResult(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		LoginResultModel responseModel = new LoginResultModel();
		String jsonStr = getConn().getLoginJsonStr((ProtocolRequestModel.Login)baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(!result)
			responseModel = null;
		return responseModel;
	}
	
	/**
	 * Builds the reply for status-only protocols by choosing the HttpCommunicator call on the
	 * protocol number and request class. If nothing matches, jsonStr stays null and the final
	 * parse raises NetworkErrorException instead of returning null.
	 */
	private ResultModel getResult(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ResultModel responseModel = new ResultModel();
		// Left null on purpose when no case matches. The null then reaches checkResponseJSONStr,
		// which throws.
		String jsonStr = null;
		switch (baseProtocolModel.getProtocol()) {
		case 2:
			if(baseProtocolModel instanceof ProtocolRequestModel.UserRegister) {
				ProtocolRequestModel.UserRegister userRegister = (ProtocolRequestModel.UserRegister)baseProtocolModel;
				jsonStr = getConn().getRegisterJsonStr(userRegister);
			}
			break;
		case 3:
			if(baseProtocolModel instanceof ProtocolRequestModel.UserPhoto) {
				ProtocolRequestModel.UserPhoto userPhoto = (ProtocolRequestModel.UserPhoto)baseProtocolModel;
				jsonStr = getConn().getUploadPhotoJsonStr(userPhoto);
			}
			break;
		case 4:
			if(baseProtocolModel instanceof ProtocolRequestModel.AddressSave) {
				ProtocolRequestModel.AddressSave addressSave = (ProtocolRequestModel.AddressSave)baseProtocolModel;
				jsonStr = getConn().getAddressSaveJsonStr(addressSave);
			}
			break;
		case 8:
			if(baseProtocolModel instanceof ProtocolRequestModel.UserInfoDetailEdit) {
				ProtocolRequestModel.UserInfoDetailEdit userInfoDetailEdit = (ProtocolRequestModel.UserInfoDetailEdit)baseProtocolModel;
				jsonStr = getConn().getUserInfoEditJsonStr(userInfoDetailEdit);
			}
			break;
		case 9:
			if(baseProtocolModel instanceof ProtocolRequestModel.PasswordFetch) {
				ProtocolRequestModel.PasswordFetch passwordFetch = (ProtocolRequestModel.PasswordFetch)baseProtocolModel;
				jsonStr = getConn().getPasswordJsonStr(passwordFetch);
			}
			break;
		case 14:
			if(baseProtocolModel instanceof ProtocolRequestModel.FeedBack) {
				ProtocolRequestModel.FeedBack feedBack = (ProtocolRequestModel.FeedBack)baseProtocolModel;
				jsonStr = getConn().getFeedbackJsonStr(feedBack);
			}
			break;
		case 27:
			if(baseProtocolModel instanceof ProtocolRequestModel.ProductRecommendSave) {
				ProtocolRequestModel.ProductRecommendSave productComment = (ProtocolRequestModel.ProductRecommendSave)baseProtocolModel;
				jsonStr = getConn().getProductCommentSaveJsonStr(productComment);
			}
			break;
		case 34:
			if(baseProtocolModel instanceof ProtocolRequestModel.ShoppingCartEdit) {
				ProtocolRequestModel.ShoppingCartEdit shoppingCartEdit = (ProtocolRequestModel.ShoppingCartEdit)baseProtocolModel;
				jsonStr = getConn().getShoppingCartEditJsonStr(shoppingCartEdit);
			}
			break;
		case 35:
			if(baseProtocolModel instanceof ProtocolRequestModel.ShoppingCartAdd) {
				ProtocolRequestModel.ShoppingCartAdd shoppingCartAdd = (ProtocolRequestModel.ShoppingCartAdd)baseProtocolModel;
				jsonStr = getConn().getShoppingCartAddJsonStr(shoppingCartAdd);
			}
			break;
		case 36:
			if(baseProtocolModel instanceof ProtocolRequestModel.PayType) {
				ProtocolRequestModel.PayType payType = (ProtocolRequestModel.PayType)baseProtocolModel;
				jsonStr = getConn().getPayTypeJsonStr(payType);
			}
			break;
		case 38:
			if(baseProtocolModel instanceof ProtocolRequestModel.OrderConfirmSubmit) {
				ProtocolRequestModel.OrderConfirmSubmit orderConfirm = (ProtocolRequestModel.OrderConfirmSubmit)baseProtocolModel;
				jsonStr = getConn().getOrderConfirmSubmitJsonStr(orderConfirm);
			}
			break;
		case 51:
			if(baseProtocolModel instanceof ProtocolRequestModel.ApplyExchange) {
				ProtocolRequestModel.ApplyExchange applyExchange = (ProtocolRequestModel.ApplyExchange)baseProtocolModel;
				jsonStr = getConn().getApplyExchangeJsonStr(applyExchange);
			}
			break;
		case 52:
			if(baseProtocolModel instanceof ProtocolRequestModel.UploadExchangePicture) {
				ProtocolRequestModel.UploadExchangePicture exchangePicture = (ProtocolRequestModel.UploadExchangePicture)baseProtocolModel;
				jsonStr = getConn().getUploadExchangePictureJsonStr(exchangePicture);
			}
			break;
		case 55:
			if(baseProtocolModel instanceof ProtocolRequestModel.SubmitLogistics) {
				ProtocolRequestModel.SubmitLogistics logistics = (ProtocolRequestModel.SubmitLogistics)baseProtocolModel;
				jsonStr = getConn().getSubmitLogisticsJsonStr(logistics);
			}
			break;
		case 61:
			if(baseProtocolModel instanceof ProtocolRequestModel.CheckMailActive) {
				ProtocolRequestModel.CheckMailActive checkActive = (ProtocolRequestModel.CheckMailActive)baseProtocolModel;
				jsonStr = getConn().getCheckMailActiveJsonStr(checkActive);
			}
			break;
		case 62:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestCloseOrder) {
				ProtocolRequestModel.RequestCloseOrder close = (ProtocolRequestModel.RequestCloseOrder)baseProtocolModel;
				jsonStr = getConn().getRequestCloseOrderJsonStr(close);
			}
			break;
		case 63:
			if(baseProtocolModel instanceof ProtocolRequestModel.BuyNowToOrder) {
				ProtocolRequestModel.BuyNowToOrder order = (ProtocolRequestModel.BuyNowToOrder)baseProtocolModel;
				jsonStr = getConn().getBuyNowToOrderJsonStr(order);
			}
			break;
		case 66:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestPrice) {
				ProtocolRequestModel.RequestPrice requestPrice = (ProtocolRequestModel.RequestPrice)baseProtocolModel;
				jsonStr = getConn().getRequestPriceJsonStr(requestPrice);
			}
			break;
		case 74:
			if(baseProtocolModel instanceof ProtocolRequestModel.SaveInvoice) {
				ProtocolRequestModel.SaveInvoice  saveInvoice = (ProtocolRequestModel.SaveInvoice) baseProtocolModel;
				jsonStr = getConn().getSaveInvoiceResultJsonStr(saveInvoice);
			}
			break;
		case 77:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestCheckActCode) {
				ProtocolRequestModel.RequestCheckActCode requestCheckActCode = (ProtocolRequestModel.RequestCheckActCode)baseProtocolModel;
				jsonStr = getConn().getRequestCheckActCodeJsonStr(requestCheckActCode);
			}
			break;
		case 100:
			if(baseProtocolModel instanceof ProtocolRequestModel.PasswordChange) {
				ProtocolRequestModel.PasswordChange mPasswordChange = (ProtocolRequestModel.PasswordChange)baseProtocolModel;
				jsonStr = getConn().getChangePasswordJsonStr(mPasswordChange);
			}
			break;
		case 78:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestReqActCode) {
				ProtocolRequestModel.RequestReqActCode requestReqActCode = (ProtocolRequestModel.RequestReqActCode)baseProtocolModel;
				jsonStr = getConn().getRequestReqActCodeJsonStr(requestReqActCode);
			}
			break;
		case 91:
			if(baseProtocolModel instanceof ProtocolRequestModel.TYMarketLog) {
				ProtocolRequestModel.TYMarketLog tyMarketLog = (ProtocolRequestModel.TYMarketLog) baseProtocolModel;
				jsonStr = getConn().getLogJsonStr(tyMarketLog);
			}
			break;
		case 101:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestKey) {
				ProtocolRequestModel.RequestKey requestKey = (ProtocolRequestModel.RequestKey) baseProtocolModel;
				jsonStr = getConn().getRequestKeyJsonStr(requestKey);
			}
			break;
		case 102:
			if(baseProtocolModel instanceof ProtocolRequestModel.SendKey) {
				ProtocolRequestModel.SendKey sendKey = (ProtocolRequestModel.SendKey) baseProtocolModel;
				jsonStr = getConn().getSendKeyJsonStr(sendKey);
			}
			break;
			case 80:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestNewRecommend) {
				ProtocolRequestModel.RequestNewRecommend newRecommend = (ProtocolRequestModel.RequestNewRecommend) baseProtocolModel;
				jsonStr = getConn().getRequestReqActCodeJsonStr(newRecommend);
			}
			break;
		case 81:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestSalesPromotion) {
				ProtocolRequestModel.RequestSalesPromotion requestSalesPromotion = (ProtocolRequestModel.RequestSalesPromotion) baseProtocolModel;
				jsonStr = getConn().getRequestReqActCodeJsonStr(requestSalesPromotion);
			}
			break;
		case 82:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestProvince) {
				ProtocolRequestModel.RequestProvince requestProvince = (ProtocolRequestModel.RequestProvince) baseProtocolModel;
				jsonStr = getConn().getRequestReqActCodeJsonStr(requestProvince);
			}
			break;
		case 83:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestServicesNetwork) {
				ProtocolRequestModel.RequestServicesNetwork requestServicesNetwork = (ProtocolRequestModel.RequestServicesNetwork) baseProtocolModel;
				jsonStr = getConn().getRequestReqActCodeJsonStr(requestServicesNetwork);
			}
			break;
		case 84:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestLifeProvinceList) {
				ProtocolRequestModel.RequestLifeProvinceList requestLifeProvinceList = (ProtocolRequestModel.RequestLifeProvinceList) baseProtocolModel;
				jsonStr = getConn().getRequestReqActCodeJsonStr(requestLifeProvinceList);
			}
			break;
		case 85:
			if(baseProtocolModel instanceof ProtocolRequestModel.RequestLifeUpdateList) {
				ProtocolRequestModel.RequestLifeUpdateList requestLifeUpdateList = (ProtocolRequestModel.RequestLifeUpdateList) baseProtocolModel;
				jsonStr = getConn().getRequestReqActCodeJsonStr(requestLifeUpdateList);
			}
			break;
		default:
			break;
		}
		
		// All cases share this one parse into ResultModel. A parse failure gives null, while a
		// null reply or either exact error text throws.
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(!result)
			responseModel = null;
		return responseModel;
	}
	
	/**
	 * The reply is a bare array parsed under protocol 11 into RecommendModel elements; an empty
	 * array or a parse error gives null.
	 */
	private RecommendModel[] getRecommendList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		RecommendModel[] modelElement = null;
		String jsonStr = getConn().getRecommendJsonStr(baseProtocolModel);
		modelElement = (RecommendModel[])parseResponseJSONStr(modelElement, jsonStr,
				baseProtocolModel.getProtocol(), null);
		return modelElement;
	}
	
	/**
	 * The page model is filled first, and its "list" string is then parsed under protocol 12. Only
	 * the "list" selector builds RecommendInfo elements for that protocol.
	 */
	private RecommendPageModel getRecommendPageList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		RecommendPageModel recommendPageModel = new RecommendPageModel();
		String jsonStr = getConn().getRecommendPageJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(recommendPageModel, jsonStr);
		if(result) {
			RecommendInfo[] arrayRecommendInfo = null;
			arrayRecommendInfo = (RecommendInfo[])parseResponseJSONStr(arrayRecommendInfo, 
					recommendPageModel.getList(), baseProtocolModel.getProtocol(), "list");
			recommendPageModel.setRecommendInfos(arrayRecommendInfo);
		} else {
			recommendPageModel = null;
		}
		return recommendPageModel;
	}
	
	/**
	 * The reply is a bare array mapped to ProductTypeModel elements by protocol 13. This getter
	 * never wraps its result in a model.
	 */
	private ProductTypeModel[] getProductTypeList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ProductTypeModel[] arrayProductTypeModel = null;
		String jsonStr = getConn().getProductTypeJsonStr(baseProtocolModel);
		arrayProductTypeModel = (ProductTypeModel[])parseResponseJSONStr(arrayProductTypeModel, jsonStr,
				baseProtocolModel.getProtocol(), null);
		return arrayProductTypeModel;
	}
	
	/**
	 * Single-object reply with no nested lists; failure gives null.
	 */
	private WidgetModel getWidget(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		WidgetModel responseModel = new WidgetModel();
		String jsonStr = getConn().getWidgetJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(!result)
			responseModel = null;
		return responseModel;
	}
	
	/**
	 * Parses the list model, then turns its "list" string into ProductModel elements. Protocol 21
	 * ignores the selector text, so any non-null selector gives the same type.
	 */
	private ProductListModel getProductList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ProductListModel responseModel = new ProductListModel();
		String jsonStr = getConn().getProductListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			ProductModel[] arrayProductModel = null;
			arrayProductModel = (ProductModel[])parseResponseJSONStr(arrayProductModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setProductModels(arrayProductModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}
	
	/**
	 * Same two-stage pattern under protocol 68, which builds CategoryModel elements whatever the
	 * selector says.
	 */
	private CategoryListModel getCategoryList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		CategoryListModel responseModel = new CategoryListModel();
		String jsonStr = getConn().getCategoryListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			CategoryModel[] arrayProductModel = null;
			arrayProductModel = (CategoryModel[])parseResponseJSONStr(arrayProductModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setCategoryModels(arrayProductModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}

	/**
	 * Protocol 81 in the array parser maps the nested list to SalesPromotionModel; failure of the
	 * top-level parse discards the whole response.
	 */
	private SalesPromotionListModel getSalesPromotionList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		SalesPromotionListModel responseModel = new SalesPromotionListModel();
		String jsonStr = getConn().getSalesPromotionListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			SalesPromotionModel[] arrayProductModel = null;
			arrayProductModel = (SalesPromotionModel[])parseResponseJSONStr(arrayProductModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setSalesPromotionModels(arrayProductModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}


	/**
	 * The nested list becomes NewRecommendModel elements under protocol 80. The debug log prints
	 * the array reference, not its contents.
	 */
	private NewRecommendListModel getNewRecommendListModelList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		NewRecommendListModel responseModel = new NewRecommendListModel();
		String jsonStr = getConn().getNewRecommendListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			NewRecommendModel[] arrayProductModel = null;
			arrayProductModel = (NewRecommendModel[])parseResponseJSONStr(arrayProductModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			Log.d("gyp2","newRecommendModels:"+arrayProductModel);
			responseModel.setNewRecommendModels(arrayProductModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}

	/**
	 * Nested list parsed under protocol 82 into ProvinceModel elements.
	 */
	private ProvinceListModel getProvinceListModelList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ProvinceListModel responseModel = new ProvinceListModel();
		String jsonStr = getConn().getProvinceModelListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			ProvinceModel[] arrayProductModel = null;
			arrayProductModel = (ProvinceModel[])parseResponseJSONStr(arrayProductModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setProvinceModels(arrayProductModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}

	/**
	 * Nested list parsed under protocol 83 into ServicesNetworkModel elements.
	 */
	private ServicesNetworkListModel getServicesNetworkListModelList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ServicesNetworkListModel responseModel = new ServicesNetworkListModel();
		String jsonStr = getConn().getServicesNetworkListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			ServicesNetworkModel[] arrayProductModel = null;
			arrayProductModel = (ServicesNetworkModel[])parseResponseJSONStr(arrayProductModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setServicesNetworkModels(arrayProductModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}

	/**
	 * Nested list parsed under protocol 84 into LifeProvinceModel elements.
	 */
	private LifeProvinceListModel getLifeProvinceListModelList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		LifeProvinceListModel responseModel = new LifeProvinceListModel();
		String jsonStr = getConn().getLifeProvinceListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			LifeProvinceModel[] arrayProductModel = null;
			arrayProductModel = (LifeProvinceModel[])parseResponseJSONStr(arrayProductModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setLifeProvinceModels(arrayProductModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}

	/**
	 * Nested list parsed under protocol 85 into LifeUpdateModel elements.
	 */
	private LifeUpdateListModel getLifeUpdateListModelList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		LifeUpdateListModel responseModel = new LifeUpdateListModel();
		String jsonStr = getConn().getLifeUpdateListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			LifeUpdateModel[] arrayLifeModel = null;
			arrayLifeModel = (LifeUpdateModel[])parseResponseJSONStr(arrayLifeModel, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setLifeModels(arrayLifeModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}

	/**
	 * Product details carry four list strings. All of them are parsed under protocol 22, and the
	 * selector picks the element type: pathlist gives ImageModel, Attrlist1 and Attrlist2 give
	 * ProductAttribute, and Attrdef gives ProductAttributeDefinition. The selector must match the
	 * case text exactly, because an unmatched selector returns the passed-in array.
	 */
	private ProductInfoModel getProductInfo(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ProductInfoModel productInfoModel = new ProductInfoModel();
		String jsonStr = getConn().getProductInfoJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(productInfoModel, jsonStr);
		if(result) {
			ImageModel[] arrayImageModel = null;
			arrayImageModel = (ImageModel[])parseResponseJSONStr(arrayImageModel, 
					productInfoModel.getPathlist(), baseProtocolModel.getProtocol(), "pathlist");
			productInfoModel.setImageModels(arrayImageModel);
			
			ProductAttribute[] arrayProductAttribute1 = null;
			arrayProductAttribute1 = (ProductAttribute[])parseResponseJSONStr(arrayProductAttribute1, 
					productInfoModel.getAttrlist1(), baseProtocolModel.getProtocol(), "Attrlist1");
			productInfoModel.setProductAttributes1(arrayProductAttribute1);
			
			ProductAttribute[] arrayProductAttribute2 = null;
			arrayProductAttribute2 = (ProductAttribute[])parseResponseJSONStr(arrayProductAttribute2, 
					productInfoModel.getAttrlist2(), baseProtocolModel.getProtocol(), "Attrlist2");
			productInfoModel.setProductAttributes2(arrayProductAttribute2);
			
			ProductAttributeDefinition[] arrayAttributeDefinition = null;
			// The "Attrdef" selector makes the array parser build a fresh
			// ProductAttributeDefinition array, so the array passed in is only returned when the
			// list string yields no objects, in which case null comes back.
			arrayAttributeDefinition = (ProductAttributeDefinition[])parseResponseJSONStr(arrayProductAttribute2, 
					productInfoModel.getAttrdef(), baseProtocolModel.getProtocol(), "Attrdef");
			productInfoModel.setProductAttributeDefinitions(arrayAttributeDefinition);
		} else {
			productInfoModel = null;
		}
		return productInfoModel;
	}
	
	/**
	 * A bare array of ProductCommentModel elements under protocol 24.
	 */
	private ProductCommentModel[] getProductCommentList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ProductCommentModel[] arrayModddelElement = null;
		String jsonStr = getConn().getProductCommentJsonStr(baseProtocolModel);
		arrayModddelElement = (ProductCommentModel[])parseResponseJSONStr(arrayModddelElement, jsonStr,
				baseProtocolModel.getProtocol(), null);
		return arrayModddelElement;
	}

	/**
	 * Three-level parse: the list model, then its "list" string as PackageInfo elements, then each
	 * package's own list string under selector "list1" as PackageProductInfo elements, all under
	 * protocol 25.
	 */
	private PackageListModel getPackageList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		PackageListModel responseModel = new PackageListModel();
		String jsonStr = getConn().getPackageListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			PackageInfo[] arrayPackageInfo = null;
			arrayPackageInfo = (PackageInfo[])parseResponseJSONStr(arrayPackageInfo, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			// Unlike the other two-stage getters, an empty or missing package list discards the
			// whole response. Example: a valid reply with zero packages returns null here rather
			// than a model with no entries.
			if(arrayPackageInfo != null && arrayPackageInfo.length != 0) {
				for(PackageInfo packageInfo : arrayPackageInfo) {
					PackageProductInfo[] arrayPackageProductInfo = null;
					arrayPackageProductInfo = (PackageProductInfo[])parseResponseJSONStr(arrayPackageProductInfo, 
							packageInfo.getList(), baseProtocolModel.getProtocol(), "list1");
					packageInfo.setPackageProductInfos(arrayPackageProductInfo);
				}
				responseModel.setPackageInfos(arrayPackageInfo);
			} else {
				responseModel = null;
			}
		} else {
			responseModel = null;
		}
		return responseModel;
	}
	
	/**
	 * The model's chatlist string is parsed under protocol 26 into CommentImageModel elements.
	 */
	private ProductInfoCommentModel getProductInfoForComment(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ProductInfoCommentModel productInfoModel = new ProductInfoCommentModel();
		String jsonStr = getConn().getProductInfoForCommentJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(productInfoModel, jsonStr);
		if(result) {
			CommentImageModel[] arrayImageModel = null;
			arrayImageModel = (CommentImageModel[])parseResponseJSONStr(arrayImageModel, 
					productInfoModel.getChatlist(), baseProtocolModel.getProtocol(), "chatlist");
			productInfoModel.setCommentImageModels(arrayImageModel);
		} else {
			productInfoModel = null;
		}
		return productInfoModel;
	}
	
	/**
	 * Cart items come from the nested "list" under protocol 31 as ShoppingCartProduct elements.
	 */
	private ShoppingCartListModel getShoppingCartList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ShoppingCartListModel responseModel = new ShoppingCartListModel();
		String jsonStr = getConn().getShoppingCartListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			ShoppingCartProduct[] arrayShoppingCartProduct = null;
			arrayShoppingCartProduct = (ShoppingCartProduct[])parseResponseJSONStr(arrayShoppingCartProduct, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setShoppingCartProducts(arrayShoppingCartProduct);
		} else {
			responseModel = null;
		}
		return responseModel;
	}
	/**
	 * buyNow chooses the HttpCommunicator call; the nested list is parsed under the request's own
	 * protocol number. Both 32 and 64 map to ShoppingCartProduct, so either path fills the same
	 * element type.
	 */
	private OrderConfirmModel getOrderConfirm(BaseProtocolModel baseProtocolModel, boolean buyNow) throws NetworkErrorException, ParameterException, ServerResponseException {
		OrderConfirmModel orderConfirmModel = new OrderConfirmModel();
		String jsonStr;
		if(buyNow)
			jsonStr = getConn().getRequestBuyNowJsonStr(baseProtocolModel);
		else
			jsonStr = getConn().getOrderComfirmJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(orderConfirmModel, jsonStr);
		if(result) {
			ShoppingCartProduct[] arrayShoppingCartProduct = null;
			arrayShoppingCartProduct = (ShoppingCartProduct[])parseResponseJSONStr(arrayShoppingCartProduct, orderConfirmModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			orderConfirmModel.setShoppingCartProducts(arrayShoppingCartProduct);
		} else {
			orderConfirmModel = null;
		}
		return orderConfirmModel;
	}
	
	/**
	 * The nested list becomes OrderInfo elements under protocol 33.
	 */
	private HistoryListModel getHistoryList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		HistoryListModel responseModel = new HistoryListModel();
		String jsonStr = getConn().getHistoryListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			OrderInfo[] arrayOrderInfos = null;
			arrayOrderInfos = (OrderInfo[])parseResponseJSONStr(arrayOrderInfos, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setOrderInfos(arrayOrderInfos);
		} else {
			responseModel = null;
		}
		return responseModel;
	}
	
	/**
	 * Single status-style model with no nested list; failure gives null.
	 */
	private PaymentCheckModel getPaymentCheck(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		PaymentCheckModel responseModel = new PaymentCheckModel();
		String jsonStr = getConn().getPaymentCheckJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(!result)
			responseModel = null;
		return responseModel;
	}
	
	/**
	 * Protocol 39 shares the ShoppingCartProduct case with 32 and 64 in the array parser.
	 */
	private OrderDetailModel getOrderDetail(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		OrderDetailModel responseModel = new OrderDetailModel();
		String jsonStr = getConn().getOrderDetailJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			ShoppingCartProduct[] arrayShoppingCartProduct = null;
			arrayShoppingCartProduct = (ShoppingCartProduct[])parseResponseJSONStr(arrayShoppingCartProduct, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setShoppingCartProducts(arrayShoppingCartProduct);
		} else {
			responseModel = null;
		}
		return responseModel;
	}
	
	/**
	 * A bare array under protocol 41, parsed into TYShopProvinceModel elements.
	 */
	private TYShopProvinceModel[] getTYShopProvinceList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		TYShopProvinceModel[] arrayModddelElement = null;
		String jsonStr = getConn().getTYShopProvinceJsonStr(baseProtocolModel);
		arrayModddelElement = (TYShopProvinceModel[])parseResponseJSONStr(arrayModddelElement, jsonStr,
				baseProtocolModel.getProtocol(), null);
		return arrayModddelElement;
	}
	
	/**
	 * A bare array under protocol 42, parsed into TYShopUpdateModel elements.
	 */
	private TYShopUpdateModel[] getTYShopUdateList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		TYShopUpdateModel[] arrayModddelElement = null;
		String jsonStr = getConn().getTYShopUpdateJsonStr(baseProtocolModel);
		arrayModddelElement = (TYShopUpdateModel[])parseResponseJSONStr(arrayModddelElement, jsonStr,
				baseProtocolModel.getProtocol(), null);
		return arrayModddelElement;
	}
	
	/**
	 * The nested "list" becomes TYShopPictureModel elements under protocol 87.
	 */
	private TYShopPictureListModel getTYShopPictureList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		TYShopPictureListModel responseModel = new TYShopPictureListModel();
		String jsonStr = getConn().getTYShopPictureJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			TYShopPictureModel[] arrayShopPictureModel = null;
			arrayShopPictureModel = (TYShopPictureModel[])parseResponseJSONStr(arrayShopPictureModel, 
					responseModel.getList(), baseProtocolModel.getProtocol(), "list");
			responseModel.setTyShopPictureModels(arrayShopPictureModel);
		} else {
			responseModel = null;
		}
		return responseModel;
	}
	
	/**
	 * The nested list becomes ExchangeCertificate elements under protocol 53.
	 */
	private ExchangeDetailModel getExchangeDetail(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ExchangeDetailModel responseModel = new ExchangeDetailModel();
		String jsonStr = getConn().getExchangeDetailJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(responseModel, jsonStr);
		if(result) {
			ExchangeCertificate[] arrayExchangeCertificate = null;
			arrayExchangeCertificate = (ExchangeCertificate[])parseResponseJSONStr(arrayExchangeCertificate, responseModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			responseModel.setExchangeCertificates(arrayExchangeCertificate);
		} else {
			responseModel = null;
		}
		return responseModel;
	}
	
	/**
	 * A bare array under protocol 54, parsed into LogisticsModel elements.
	 */
	private LogisticsModel[] getLogisticsList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		LogisticsModel[] arrayModddelElement = null;
		String jsonStr = getConn().getLogisticsJsonStr(baseProtocolModel);
		arrayModddelElement = (LogisticsModel[])parseResponseJSONStr(arrayModddelElement, jsonStr,
				baseProtocolModel.getProtocol(), null);
		return arrayModddelElement;
	}
	
	/**
	 * Two-stage parse under protocol 801; the nested list becomes PushMessage elements, as in the
	 * socket case 904.
	 */
	private PushMessageModel getIM(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		PushMessageModel pushMessageModel = new PushMessageModel();
		String jsonStr = getConn().getIMJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(pushMessageModel, jsonStr);
		if(result) {
			PushMessage[] pushMessages = null;
			pushMessages = (PushMessage[])parseResponseJSONStr(pushMessages, pushMessageModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			pushMessageModel.setPushMessages(pushMessages);
		} else {
			pushMessageModel = null;
		}
		return pushMessageModel;
	}
	
	/**
	 * The nested list becomes TypeTag elements under protocol 65.
	 */
	private TypeTagModel getTypeTagList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		TypeTagModel typeTagModel = new TypeTagModel();
		String jsonStr = getConn().getTypeTagListJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(typeTagModel, jsonStr);
		if(result) {
			TypeTag[] typeTags = null;
			typeTags = (TypeTag[])parseResponseJSONStr(typeTags, typeTagModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			typeTagModel.setTypeTags(typeTags);
		} else {
			typeTagModel = null;
		}
		return typeTagModel;
	}
	
	/**
	 * Protocols 71 and 73 share the KeyWord element case, so this getter and getSearchKeyWordList
	 * build the same kind of result from different requests.
	 */
	private KeyWordModel getSearchRecommendKeyList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		KeyWordModel keyWordModel = new KeyWordModel();
		String jsonStr = getConn().getSearchRecommendKeyJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(keyWordModel, jsonStr);
		if(result) {
			KeyWord[] keywords = null;
			keywords = (KeyWord[])parseResponseJSONStr(keywords, keyWordModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			keyWordModel.setKeywords(keywords);
		} else {
			keyWordModel = null;
		}
		return keyWordModel;
	}
	
	/**
	 * Search results reuse ProductModel elements through the case shared by protocols 21 and 72.
	 */
	private SearchResultModel getSearchResultList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		SearchResultModel searchResultModel = new SearchResultModel();
		String jsonStr = getConn().getSearchResultJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(searchResultModel, jsonStr);
		if(result) {
			ProductModel[] products = null;
			products = (ProductModel[])parseResponseJSONStr(products, searchResultModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			searchResultModel.setProductModels(products);
		} else {
			searchResultModel = null;
		}
		return searchResultModel;
	}
	
	/**
	 * Same shape as getSearchRecommendKeyList, but fetched with the keyword request; elements come
	 * from protocol 73.
	 */
	private KeyWordModel getSearchKeyWordList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		KeyWordModel keyWordModel = new KeyWordModel();
		String jsonStr = getConn().getSearchKeywordJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(keyWordModel, jsonStr);
		if(result) {
			KeyWord[] keywords = null;
			keywords = (KeyWord[])parseResponseJSONStr(keywords, keyWordModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			keyWordModel.setKeywords(keywords);
		} else {
			keyWordModel = null;
		}
		return keyWordModel;
	}
	
	/**
	 * The nested list becomes InvoiceInfo elements under protocol 75.
	 */
	private InvoiceInfoModel getRequestInvoiceInfoList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		InvoiceInfoModel invoiceInfoModel = new InvoiceInfoModel();
		String jsonStr = getConn().getRequestInvoicJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(invoiceInfoModel, jsonStr);
		if(result) {
			InvoiceInfo[] invoiceInfos = null;
			invoiceInfos = (InvoiceInfo[])parseResponseJSONStr(invoiceInfos, invoiceInfoModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			invoiceInfoModel.setInvoiceInfos(invoiceInfos);
		} else {
			invoiceInfoModel = null;
		}
		return invoiceInfoModel;
	}
	
	/**
	 * The promotion list reuses RecommendInfo through protocol 67's case, the same element type as
	 * the recommend page list.
	 */
	private PromotInfoModel getRequestPromotInfoList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		PromotInfoModel promotInfoModel = new PromotInfoModel();
		String jsonStr = getConn().getRequestPromotJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(promotInfoModel, jsonStr);
		if(result) {
			RecommendInfo[] promotInfos = null;
			promotInfos = (RecommendInfo[])parseResponseJSONStr(promotInfos, promotInfoModel.getList(),
					baseProtocolModel.getProtocol(), "list");
			promotInfoModel.setRecommendInfos(promotInfos);
		} else {
			promotInfoModel = null;
		}
		return promotInfoModel;
	}
	
	/**
	 * Single-object reply; failure gives null.
	 */
	private ActInfoModel getRequestActInfo(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		ActInfoModel actInfoModel = new ActInfoModel();
		String jsonStr = getConn().getRequestActInfoJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(actInfoModel, jsonStr);
		if(!result) {
			actInfoModel = null;
		}
		return actInfoModel;
	}
	
	/**
	 * Only the top-level object is parsed; no nested list is read here.
	 */
	private RockAndRockModel getRockAndRockList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		RockAndRockModel rockAndRockInfoModel = new RockAndRockModel();
		String jsonStr = getConn().getRockAndRockJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(rockAndRockInfoModel, jsonStr);
		if(!result) {
			rockAndRockInfoModel = null;
		}
		return rockAndRockInfoModel;
	}
	
	/**
	 * Only the top-level object is parsed into GetDateZeroModel; failure gives null.
	 */
	private GetDateZeroModel getDateZeroList(BaseProtocolModel baseProtocolModel) throws NetworkErrorException, ParameterException, ServerResponseException {
		GetDateZeroModel zeroModel = new GetDateZeroModel();
		String jsonStr = getConn().getDateZeroJsonStr(baseProtocolModel);
		boolean result = parseResponseJSONStr(zeroModel, jsonStr);
		if(!result) {
			zeroModel = null;
		}
		return zeroModel;
	}
	
	/**
	 * Fills a bean from the whole reply object, with no key.
	 */
	private boolean parseResponseJSONStr(Object beanObject, String jsonStr) throws NetworkErrorException, ParameterException, ServerResponseException {
		return parseResponseJSONStr(beanObject, jsonStr, null);
	}
	
	/**
	 * Returns true only when the bean was filled. It throws for a null reply or either exact error
	 * text, and returns false for an empty reply or a NumberFormatException or JSONException while
	 * parsing. Other runtime exceptions from the JSON helpers propagate to the caller.
	 */
	private boolean parseResponseJSONStr(Object beanObject, String jsonStr, String key) throws NetworkErrorException, ParameterException, ServerResponseException {
		boolean result = false;
		// Called in strict mode (false), so null and the two error texts raise exceptions before
		// any parsing happens.
		boolean checkOK = checkResponseJSONStr(jsonStr, false);
		if(checkOK) {
			// An empty reply is not an error here: it simply yields false, and the getter's model
			// becomes null.
			if(StringUtil.isStringEmpty(jsonStr)) {
				return result;
			}
			
			try {
				JSONObject jsonObject;
				// Every call in this class reaches this method through the two-argument overload,
				// so key is always null here and the whole reply object is mapped.
				if(key == null)
					jsonObject = JSONParseUtil.getInstance().complieJSONObject(jsonStr);
				else
					jsonObject = JSONParseUtil.getInstance().complieJSONObject(jsonStr).getJSONObject(key);
				// jsonObjToBean copies the object's fields onto the bean in place. The bean passed
				// in is the result, and the boolean only reports success.
				JSONParseUtil.getInstance().jsonObjToBean(beanObject, jsonObject);
				if(TymarketConfig.SHOW_DEBUG_LOG) {
					Log.e("yuan", "parseResponseJSONStr:: model="+beanObject+", jsonStr="+jsonStr);
				}
				result = true;
			} catch (NumberFormatException e) {
				// Bad numbers and malformed JSON are logged and reported as false, so callers
				// cannot tell a parse failure from an empty reply.
				LogUtil.e(TAG, "parseResponseJSONStr:: model="+beanObject+", jsonStr="+jsonStr+", e="+e);
			} catch (JSONException e) {
				LogUtil.e(TAG, "parseResponseJSONStr:: model="+beanObject+", jsonStr="+jsonStr+", e="+e);
			}
		}
		return result;
	}
	
	/**
	 * Array parser without a key: the reply or nested list string is treated as a top-level JSON
	 * array.
	 */
	private Object[] parseResponseJSONStr(Object[] beanObjects, String jsonStr, int protocol, String selector) throws NetworkErrorException, ParameterException, ServerResponseException {
		return parseResponseJSONStr(beanObjects, jsonStr, protocol, null, selector);
	}
	
	/**
	 * Turns a JSON array string into typed model elements. The element type comes from protocol
	 * and, for some protocols, the selector. The caller's cast must name the same type, or it
	 * fails with ClassCastException.
	 */
	private Object[] parseResponseJSONStr(Object[] beanObjects, String jsonStr, int protocol, String key, String selector) throws NetworkErrorException, ParameterException, ServerResponseException {
		Object[] models = null;
		JSONObject[] jsonObjects;
		// A null selector means a whole reply, which gets the strict null and error-text checks. A
		// selector means a nested list string taken from a model, which skips those checks.
		if(selector == null) {
			jsonObjects = parseResponseJSONStr(jsonStr, key, false);
		} else {
			jsonObjects = parseResponseJSONStr(jsonStr, key, true);
		}

		Log.d("gyp2","json : "+jsonObjects);
		// Returns null when the string yields no objects, before the passed-in array is
		// considered, so an empty list and a failed parse look the same to callers.
		if(jsonObjects == null || jsonObjects.length == 0) {
			return models;
		}
		
		try {	
			int length = jsonObjects.length;
			// without a matching case or selector the passed-in array is returned
			models = beanObjects;
			// Each case allocates an array of exactly length elements and fills them in order.
			// Example: protocol 22 with selector Attrlist1 and a list of three objects gives
			// ProductAttribute[3], each filled by jsonObjToBean.
			switch (protocol) {
			case 5:
				models = new ShippingAddressModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new ShippingAddressModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 11:
				models = new RecommendModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new RecommendModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 12:
				// Protocol 12 builds elements only for "list". Any other selector falls through
				// with the passed-in array.
				if ("list".equals(selector)) {
					models = new RecommendInfo[length];
					for (int i = 0; i < length; i++) {
						models[i] = new RecommendInfo();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				}
				break;	
			case 13:
				models = new ProductTypeModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new ProductTypeModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 21:
			// Product lists and search results share this case; the selector is not consulted, so
			// any nested list under 21 or 72 becomes ProductModel elements.
			case 72:
				models = new ProductModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new ProductModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 68:
				models = new CategoryModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new CategoryModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;

			case 80:
				models = new NewRecommendModel[length];
				Log.d("gyp2", "size : " + length);
				for(int i=0; i<length; i++) {
					models[i] = new NewRecommendModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;

			case 81:
				models = new SalesPromotionModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new SalesPromotionModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;

			case 82:
				models = new ProvinceModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new ProvinceModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;

			case 83:
				models = new ServicesNetworkModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new ServicesNetworkModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;

			case 84:
				models = new LifeProvinceModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new LifeProvinceModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;

			case 85:
				models = new LifeUpdateModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new LifeUpdateModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;

			case 22:
				// Protocol 22 carries four differently typed lists, so the selector alone decides
				// the element type. An unrecognised selector returns the passed-in array.
				if("pathlist".equals(selector)) {
					models = new ImageModel[length];
					for(int i=0; i<length; i++) {
						models[i] = new ImageModel();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				} else if("Attrlist1".equals(selector)) {
					models = new ProductAttribute[length];
					for(int i=0; i<length; i++) {
						models[i] = new ProductAttribute();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				} else if("Attrlist2".equals(selector)) {
					models = new ProductAttribute[length];
					for(int i=0; i<length; i++) {
						models[i] = new ProductAttribute();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				} else if("Attrdef".equals(selector)) {
					models = new ProductAttributeDefinition[length];
					for(int i=0; i<length; i++) {
						models[i] = new ProductAttributeDefinition();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				}
				break;
			case 24:
				models = new ProductCommentModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new ProductCommentModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 25:
				// "list" gives the outer PackageInfo array and "list1" the per-package product
				// array. getPackageList depends on this split for its two nested levels.
				if ("list".equals(selector)) {
					models = new PackageInfo[length];
					for (int i = 0; i < length; i++) {
						models[i] = new PackageInfo();
						JSONParseUtil.getInstance().jsonObjToBean(models[i],
								jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				} else if ("list1".equals(selector)) {
					models = new PackageProductInfo[length];
					for (int i = 0; i < length; i++) {
						models[i] = new PackageProductInfo();
						JSONParseUtil.getInstance().jsonObjToBean(models[i],
								jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				}
				break;
			case 26:
				models = new CommentImageModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new CommentImageModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 31:
				models = new ShoppingCartProduct[length];
				for(int i=0; i<length; i++) {
					models[i] = new ShoppingCartProduct();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 7:
				// The user-detail reply carries three lists told apart only by selector. The texts
				// must match exactly, including case.
				if("actlist".equals(selector)) {
					models = new ActState[length];
					for(int i=0; i<length; i++) {
						models[i] = new ActState();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				} else if("payOrder".equals(selector)) {
					models = new PendingPay[length];
					for(int i=0; i<length; i++) {
						models[i] = new PendingPay();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				} else if("chatOrder".equals(selector)) {
					models = new PendingComment[length];
					for(int i=0; i<length; i++) {
						models[i] = new PendingComment();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
				}
				break;

			case 33:
				models = new OrderInfo[length];
				for(int i=0; i<length; i++) {
					models[i] = new OrderInfo();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 39:
			// Cart list, order detail and buy-now all produce ShoppingCartProduct elements.
			// Protocol 31 has its own identical case above.
			case 32:
			case 64:
				models = new ShoppingCartProduct[length];
				for(int i=0; i<length; i++) {
					models[i] = new ShoppingCartProduct();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 41:
				models = new TYShopProvinceModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new TYShopProvinceModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 42:
				models = new TYShopUpdateModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new TYShopUpdateModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 53:
				models = new ExchangeCertificate[length];
				for(int i=0; i<length; i++) {
					models[i] = new ExchangeCertificate();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
			case 54:
				models = new LogisticsModel[length];
				for(int i=0; i<length; i++) {
					models[i] = new LogisticsModel();
					JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
					showDebugLog(i, models[i], jsonObjects[i]);
				}
				break;
				case 65:
					models = new TypeTag[length];
					for(int i=0; i<length; i++) {
						models[i] = new TypeTag();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;
				case 71:
				// The two keyword protocols share one element type.
				case 73:
					models = new KeyWord[length];
					for(int i=0; i<length; i++) {
						models[i] = new KeyWord();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;
				case 75:
					models = new InvoiceInfo[length];
					for(int i=0; i<length; i++) {
						models[i] = new InvoiceInfo();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;
				/**
				 * 冲送信息
				 */
					case 67:
					models = new RecommendInfo[length];
					for(int i=0; i<length; i++) {
						models[i] = new RecommendInfo();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;
				// The HTTP IM request and the socket push message share one element type, so both
				// paths give PushMessage arrays.
				case 801:
				case 904:
					models = new PushMessage[length];
					for(int i=0; i<length; i++) {
						models[i] = new PushMessage();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;
				case 86: 
					models = new RockAndRockModel[length];
					for(int i=0; i<length; i++) {
						models[i] = new RockAndRockModel();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;	
				case 87:
					models = new TYShopPictureModel[length];
					for(int i=0; i<length; i++) {
						models[i] = new TYShopPictureModel();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;	
				case 88:
					models = new GetDateZeroModel[length];
					for(int i=0; i<length; i++) {
						models[i] = new GetDateZeroModel();
						JSONParseUtil.getInstance().jsonObjToBean(models[i], jsonObjects[i]);
						showDebugLog(i, models[i], jsonObjects[i]);
					}
					break;	
				default:
					break;
			}
		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught here, and it discards the whole array,
			// including elements already filled. Other exceptions propagate to the getter.
			LogUtil.e(TAG, "parseResponseJSONStr:: jsonStr = " + jsonStr + ", e = " +e);
			models = null;
		} 
		return models;
	}
	
	/**
	 * Splits a reply into JSON objects. selector true skips the error checks for nested strings,
	 * and key, when given, is passed to getJsonObjects.
	 */
	private JSONObject[] parseResponseJSONStr(String jsonStr, String key, boolean selector) throws NetworkErrorException, ParameterException, ServerResponseException {
		JSONObject[] jsonObjects = null;
		// With selector true this call never throws, so nested list strings skip the null check
		// and go on to the emptiness test below.
		boolean checkOK = checkResponseJSONStr(jsonStr, selector);
		if(checkOK) {
			if(StringUtil.isStringEmpty(jsonStr)) {
				return jsonObjects;
			}
			
			try {
				// Every call in this class passes a null key, so the plain getJsonObjects path is
				// the one used.
				if(key == null)
					jsonObjects = JSONParseUtil.getInstance().getJsonObjects(JSONParseUtil.getInstance().complieJSONArray(jsonStr));
				else
					jsonObjects = JSONParseUtil.getInstance().getJsonObjects(JSONParseUtil.getInstance().complieJSONArray(jsonStr), key);
			} catch (NumberFormatException e) {
				// A NumberFormatException leaves jsonObjects null, which the caller treats like an
				// empty list.
				LogUtil.e(TAG, "parseResponseJSONStr:: jsonStr = " + jsonStr + ", e = " +e);
			} 
		}
		return jsonObjects;
	}
	
	/**
	 * Never returns false: it either throws or returns true, so callers use it to raise errors
	 * rather than to branch.
	 */
	private boolean checkResponseJSONStr(String jsonStr, boolean selector) throws NetworkErrorException, ParameterException, ServerResponseException {
		// Nested list strings (selector true) skip all three checks. Only whole replies are
		// tested.
		if(!selector) {
			if(jsonStr == null) {
				// A null reply from the HTTP layer is reported as a network error.
				throw ProtocolException.getInstance().new NetworkErrorException();
			}
			
			// The match is exact string equality. Example: the same object with a space after a
			// comma, or with an extra field, is not caught here and is parsed as a normal reply.
			if("{\"status\":1,\"reason\":91}".equals(jsonStr)) {
				throw ProtocolException.getInstance().new ParameterException();
			}
			
			if("{\"status\":1,\"reason\":92}".equals(jsonStr)) {
				throw ProtocolException.getInstance().new ServerResponseException();
			}
		}
		return true;
	}
	
	/**
	 * Logs each element's index, filled model and source object; it runs for every element of
	 * every parsed array.
	 */
	private void showDebugLog(int i, Object object, JSONObject jsonObject) {
		LogUtil.w("yuan", "parseResponseJSONStr:: model["+i+"]="+object+", jsonObjects["+i+"]"+jsonObject);
	}

	/**
	 * Returns "" for an empty path without touching the network. Any failure is logged and
	 * rethrown as LoadDataException, so callers get either an id or that exception.
	 */
	public String loadImage(String path) throws LoadDataException {
		String imgId = "";
		if(!StringUtil.isStringEmpty(path)) {
			try {
				// The prefix test is literal and case-sensitive. A path beginning with https: does
				// not match, so it takes the local-file branch below.
				if(path.startsWith("http:"))
					imgId = getConn().loadImage(path);
				else {
					// For local paths the id is built from the path first, and BitmapUtil then
					// returns the id it stores the bitmap under, which replaces the built one.
					imgId = getConn().buildImageId(path);
					imgId = BitmapUtil.getInstance().loadBitmap2File(path, imgId);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "loadImage::error, path="+path+", e="+e);
				throw ProtocolException.getInstance().new LoadDataException("loadImage:: error ");
			}
		}
		return imgId;
	}
	
	/**
	 * Loads the image named by the model's path and stores the id on the model. Any failure,
	 * including a null model, is logged and rethrown as a LoadDataException carrying this method's
	 * message.
	 */
	public String loadModelImage(BaseProtocolModel responseModel) throws LoadDataException {
		try {
			String path = responseModel.getPath();
			String imgId = loadImage(path);
			// An empty id leaves the model's existing imgId untouched, while the empty value is
			// still returned to the caller.
			if(!StringUtil.isStringEmpty(imgId))
				responseModel.setImgId(imgId);
			return imgId;
		} catch (Exception e) {
			LogUtil.e(TAG, "loadModelImage::error, responseModel="+responseModel+", e="+e);
			throw ProtocolException.getInstance().new LoadDataException("loadModelImage:: error ");
		}
	}
	
	/**
	 * Same as loadModelImage but for element models nested inside responses. It stores the id only
	 * when it is non-empty, and wraps any failure in LoadDataException.
	 */
	public String loadNestedModelImage(BaseElementModel modelElement) throws LoadDataException {
		try {
			String path = modelElement.getPath();
			String imgId = loadImage(path);
			if(!StringUtil.isStringEmpty(imgId))
				modelElement.setImgId(imgId);
			return imgId;
		} catch (Exception e) {
			LogUtil.e(TAG, "loadNestedModelImage::error, modelElement="+modelElement+", e="+e);
			throw ProtocolException.getInstance().new LoadDataException("loadNestedModelImage:: error ");
		}
	}
	
	/**
	 * Looks up the HttpCommunicator on each use with the singleton's Context instead of caching it
	 * in a field.
	 */
	private HttpCommunicator getConn() {
		return HttpCommunicator.getInstance(context);
	}

}
