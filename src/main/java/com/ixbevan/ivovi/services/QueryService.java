/*
 * Sends the loyalty app's web-service calls and routes each JSON reply back to the screen that
 * asked for it. processRequest stores its module number, Context and flags in static fields, then
 * runs the builder method for that module. The builder puts the inputs into an ordered map, turns
 * them into a query-string URL through processInputString and hands that URL to requestVolley.
 * requestVolley copies the static values into locals and posts a Volley request. Its listener
 * reads ResponseCode and Message, parses the body with one of the process...ReturnResult methods,
 * and calls back into the activity or fragment by casting the context. The builders and
 * requestVolley run inside the same processRequest call, so each request replies to the values set
 * by the call that started it.
 */
package com.ixbevan.ivovi.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixbevan.ivovi.BaseActivity;
import com.ixbevan.ivovi.LoginActivity;
import com.ixbevan.ivovi.MainActivity;
import com.ixbevan.ivovi.MenuFragment;
import com.ixbevan.ivovi.MerchantListFragment;
import com.ixbevan.ivovi.MerchantSingleActivity;
import com.ixbevan.ivovi.MyWalletFragment;
import com.ixbevan.ivovi.MyWalletMerchantActivity;
import com.ixbevan.ivovi.ProfileActivity;
import com.ixbevan.ivovi.RedeemMerchantPinActivity;
import com.ixbevan.ivovi.R;
import com.ixbevan.ivovi.ReceiptHistoryFragment;
import com.ixbevan.ivovi.RedeemSingleMerchantActivity;
import com.ixbevan.ivovi.RedeemSingleMerchantGiftActivity;
import com.ixbevan.ivovi.RedeemSingleMerchantGiftDetailsActivity;
import com.ixbevan.ivovi.RedeemUserPinActivity;
import com.ixbevan.ivovi.ScanActivity;
import com.ixbevan.ivovi.SignUpActivity;
import com.ixbevan.ivovi.UploadActivity;
import com.ixbevan.ivovi.model.DataResult;
import com.ixbevan.ivovi.model.Gift;
import com.ixbevan.ivovi.model.Member;
import com.ixbevan.ivovi.model.MemberPoint;
import com.ixbevan.ivovi.model.Merchant;
import com.ixbevan.ivovi.model.Outlet;
import com.ixbevan.ivovi.model.Receipt;
import com.ixbevan.ivovi.model.Redemption;
import com.ixbevan.ivovi.utils.CommonUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class QueryService {
	/**
	 * Log tag for the dispatch and URL logging here; the Volley listeners and response helpers log
	 * under their own tags instead.
	 */
	private static final String TAG = "ContentValues";

	public static final String COMMAND = "command";
	/**
	 * Bundle keys under which processRequest writes an error code and text when building a request
	 * throws: 104, 101, 102 or 120, each with its own message.
	 */
	public static final String RESULT = "result";
	public static final String MESSAGE = "message";

	/**
	 * Module numbers passed to processRequest. Each one picks a builder method and, in
	 * requestVolley's listener, one way of parsing and delivering the reply. Numbers 1 to 6 share
	 * GetListData, which maps the number to the name of the list to fetch.
	 */
	public static final int QUERY_NATIONALITY_LIST = 1;
	public static final int QUERY_STATE_LIST = 2;
	public static final int QUERY_DESIGNATION_LIST = 3;
	public static final int QUERY_PROFESSION_INDUSTRY_LIST = 4;
	public static final int QUERY_TITLE_LIST = 5;
	public static final int QUERY_RACE_LIST = 6;
	public static final int BREAKPOINT_QUERY = 7;
	public static final int QUERY_SIGN_UP = 8;
	public static final int QUERY_LOG_IN = 9;
	public static final int QUERY_REWARD = 10;
	public static final int QUERY_GET_TRANSACTION_LOG = 11;
	public static final int QUERY_GET_TRANSACTION_SINGLE = 12;
	public static final int QUERY_MEMBER_PLATFORM = 13;
	public static final int QUERY_MEMBER_INQUIRY = 14;
	public static final int QUERY_GET_MEMBER_DETAILS = 15;
	public static final int QUERY_UPDATE_MEMBER = 16;
	public static final int QUERY_FORGOT_PASSWORD = 17;
	public static final int QUERY_UPDATE_PASSWORD = 18;
	public static final int QUERY_MERCHANT_LIST = 19;
	public static final int QUERY_REDEMPTION_INQUIRY = 20;
	public static final int QUERY_REDEMPTION = 21;
	public static final int QUERY_MERCHANT_GIFT_LIST = 22;
	public static final int QUERY_MEMBER_POINT = 23;
	public static final int QUERY_GIFT_DETAILS = 24;
	public static final int QUERY_GET_REDEEM_LOG = 25;
	public static final int QUERY_UPDATE_PIN = 26;
	public static final int QUERY_GET_APPROVED_LOG = 27;
	public static final int QUERY_OUTLET_LIST = 28;

	public static final String DELIMITER_FIELD = "`";
	/**
	 * Module of the request being built, written by processRequest and read by GetListData and
	 * requestVolley during that same call.
	 */
	private static int module = 0;

	/**
	 * Base endpoint for every query-string request; the system property ivovi.api.url overrides
	 * the built-in default. processInputString appends the endpoint name straight after it, so the
	 * value must end with a slash.
	 */
	private static final String URL = System.getProperty("ivovi.api.url", "https://api.loyalty.example/api/PM3/");

	/**
	 * Base used only by Reward, read from the same property with the same default as URL.
	 */
	private static final String URL2 = System.getProperty("ivovi.api.url", "https://api.loyalty.example/api/PM3/");

	/**
	 * Sent as wsKey with every request, in the query string for most modules and in the POST body
	 * for Reward.
	 */
	private static final String WSKEY_VALUE = "YOUR_WS_KEY";
	/**
	 * Sent as clientCode next to wsKey on every request.
	 */
	private static final String CLIENT_CODE_VALUE = "1";
	// Sent in the POST body by getParams, never in the URL
	private static final List<String> SECRET_FIELDS = Arrays.asList("password", "oldPassword", "newPassword", "redemptionPIN", "merchantPIN", "oldPIN", "newPIN");

	private final int TIMEOUT = 5000;
	private String result = "";

	/**
	 * Context of the latest processRequest call. requestVolley copies it into a final local so the
	 * reply reaches the screen that started that request. It stays set after the request ends,
	 * until the next call replaces it.
	 */
	private static Context context;
	/**
	 * When true, requestVolley shows a progress dialog that cannot be cancelled, and whichever
	 * listener runs dismisses it.
	 */
	private static boolean displayProgress;
	/**
	 * When true, list and inquiry replies go to static methods on fragments instead of to the
	 * MainActivity instance; see the listener's routing.
	 */
	private static boolean isRefresh;
	/**
	 * Dialog shown by the latest request that asked for one; dismissProgressDialog acts on this
	 * reference only.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Created on the first request and reused for all later ones.
	 */
	private static RequestQueue queue;

	public static void processRequest(final int module, final Context context, final Bundle todo, final boolean displayProgress, final boolean isRefresh) {
		// Set before the switch because the builders and requestVolley read these static fields,
		// not the parameters.
		QueryService.context = context;
		QueryService.module = module;
		QueryService.displayProgress = displayProgress;
		QueryService.isRefresh = isRefresh;

		Log.i(TAG, "" + QueryService.module);

		try {
			switch (QueryService.module) {
				case QueryService.QUERY_NATIONALITY_LIST:
				case QueryService.QUERY_STATE_LIST:
				case QueryService.QUERY_DESIGNATION_LIST:
				case QueryService.QUERY_PROFESSION_INDUSTRY_LIST:
				case QueryService.QUERY_TITLE_LIST:
				case QueryService.QUERY_RACE_LIST:
					GetListData(todo);
					break;

				case QueryService.QUERY_SIGN_UP:
					SignUp(todo);
					break;

				case QueryService.QUERY_LOG_IN:
					Login(todo);
					break;

				case QueryService.QUERY_REWARD:
					Reward(todo);
					break;

				case QueryService.QUERY_GET_TRANSACTION_LOG:
					GetTransactionLog(todo);
					break;

				case QueryService.QUERY_GET_TRANSACTION_SINGLE:
					GetTransactionSingle(todo);
					break;

				case QueryService.QUERY_MEMBER_PLATFORM:
					MemberPlatform(todo);
					break;

				case QueryService.QUERY_MEMBER_INQUIRY:
					MemberInquiry(todo);
					break;

				case QueryService.QUERY_GET_MEMBER_DETAILS:
					GetMemberDetails(todo);
					break;

				case QueryService.QUERY_UPDATE_MEMBER:
					UpdateMember(todo);
					break;

				case QueryService.QUERY_FORGOT_PASSWORD:
					ForgotPassword(todo);
					break;

				case QueryService.QUERY_UPDATE_PASSWORD:
					UpdatePassword(todo);
					break;

				case QueryService.QUERY_MERCHANT_LIST:
					MerchantList(todo);
					break;

				case QueryService.QUERY_REDEMPTION_INQUIRY:
					RedemptionInquiry(todo);
					break;

				case QueryService.QUERY_REDEMPTION:
					Redemption(todo);
					break;

				case QueryService.QUERY_MERCHANT_GIFT_LIST:
					MerchantGiftList(todo);
					break;

				case QueryService.QUERY_MEMBER_POINT:
					MemberPoint(todo);
					break;

				case QueryService.QUERY_GIFT_DETAILS:
					GiftDetails(todo);
					break;

				case QueryService.QUERY_GET_REDEEM_LOG:
					GetRedeemLog(todo);
					break;

				case QueryService.QUERY_UPDATE_PIN:
					UpdatePIN(todo);
					break;

				case QueryService.QUERY_GET_APPROVED_LOG:
					GetApprovedLog(todo);
					break;

				case QueryService.QUERY_OUTLET_LIST:
					OutletList(todo);
					break;
			}
		} catch (final InterruptedIOException e) {
			// InterruptedIOException extends IOException, so this clause has to come before the
			// IOException one; the other way round, timeouts would be reported as 101.
			Log.d(TAG, "InterruptedIOException: " + e.getMessage());
			todo.putString(RESULT, "104");
			todo.putString(MESSAGE, "Connection timeout");

		} catch (final IOException e) {
			Log.d(TAG, "IOException: " + e.getMessage());
			todo.putString(RESULT, "101");
			todo.putString(MESSAGE, "Failed to Connect");

		} catch (final XmlPullParserException e) {
			// XmlPullParserException is declared by every builder signature; when it is thrown,
			// the caller sees code 102.
			Log.d(TAG, "XmlException: " + e.getMessage());
			todo.putString(RESULT, "102");
			todo.putString(MESSAGE, "Received incomplete data");

		} catch (final Exception e) {
			// Any other exception, a NullPointerException included, ends here with code 120 and
			// the exception's own message, which can be null.
			Log.d(TAG, "Exception: " + e.getMessage());
			todo.putString(MESSAGE, e.getMessage());
			todo.putString(RESULT, "120");
		}
	}

	private static void requestVolley(String url, final Bundle todo) {
		// The reply goes to the module and context this request was started with, even when
		// another request has started since.
		final int module = QueryService.module;
		final Context context = QueryService.context;
		final boolean displayProgress = QueryService.displayProgress;
		final boolean isRefresh = QueryService.isRefresh;

		// The dialog is shown before the request is queued, and setCancelable(false) stops the
		// back button from closing it, so only dismissProgressDialog closes it.
		if (displayProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getString(R.string.title_loading));
			progressDialog.setMessage(context.getString(R.string.msg_processing_data));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		// One queue, and so one set of dispatcher threads, for the whole app
		if (queue == null) {
			// The application context is passed so the queue is not tied to the activity that made
			// the first request.
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}

		// Every request is a POST, even when all its inputs are in the URL; the body holds only
		// what getParams adds.
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String string) {
						Log.e("VOLLEY RESPONSE", string);

						// Holds the two header values of the reply, which decide between the
						// success and error branches.
						ResponseResult result = new ResponseResult();

						// Each helper parses the body on its own. A body that is not JSON, or
						// lacks the key, gives "", which sends the reply to the error branch with
						// the generic message.
						String responseCode = QueryService.extractResponseCode(string);
						String message = QueryService.extractMessageValue(string);

						result.setResponseCode(responseCode);
						result.setMessage(message);

						// Dismissed before the reply is routed, on success and on error alike.
						if (displayProgress) {
							QueryService.dismissProgressDialog();
						}

						// Only the code "00", in any letter case, counts as success; every other
						// value, "" included, takes the error branch.
						if (result.getResponseCode().equalsIgnoreCase("00")) {
							switch (module) {
								case QueryService.QUERY_NATIONALITY_LIST:
								case QueryService.QUERY_STATE_LIST:
								case QueryService.QUERY_DESIGNATION_LIST:
								case QueryService.QUERY_PROFESSION_INDUSTRY_LIST:
								case QueryService.QUERY_TITLE_LIST:
								case QueryService.QUERY_RACE_LIST:
									break;
								case QueryService.QUERY_SIGN_UP:
									((SignUpActivity) context).processSignUpReturnData(todo);
									break;
								case QueryService.QUERY_LOG_IN:
									// The Member comes from the first Data entry. The cast on the
									// next line requires the context to be a LoginActivity, or the
									// listener throws ClassCastException.
									Member member = QueryService.processLoginReturnResult(string);
									((LoginActivity) context).processLoginReturnData(member, todo);
									break;
								case QueryService.QUERY_REWARD:
									Receipt receipt = QueryService.processRewardReturnResult(string);
									((UploadActivity) context).processRewardReturnResultData(receipt);
									break;
								// isRefresh picks the target: true calls a static method on
								// ReceiptHistoryFragment, false calls the MainActivity instance.
								// Parsing has already replaced the stored receipts either way.
								case QueryService.QUERY_GET_TRANSACTION_LOG:
									ArrayList<Receipt> receiptList = QueryService.processTransactionReturnResult(string);
									if (isRefresh) {
										ReceiptHistoryFragment.processTransactionReturnData(receiptList);
									} else {
										((MainActivity) context).processTransactionReturnData(receiptList);
									}
									break;
								// Compares exact classes with ==, so a subclass of these
								// activities gets no callback, and any other context is not called
								// at all.
								case QueryService.QUERY_MEMBER_PLATFORM:
									if (context.getClass() == SignUpActivity.class) {
										((SignUpActivity) context).goNext();
									} else if (context.getClass() == LoginActivity.class) {
										((LoginActivity) context).goNext();
									} else if (context.getClass() == MainActivity.class) {
										((MainActivity) context).doNext();
									}
									break;
								// With isRefresh set, the Bundle's CallingFragment value picks the
								// fragment: "MyMenu" or "MyWallet". Any other value is ignored.
								// The key must be present, since a switch on a null String throws
								// NullPointerException.
								case QueryService.QUERY_MEMBER_INQUIRY:
									Member member_inquiry = QueryService.processMemberInquiryReturnResult(string);
									if (isRefresh) {
										String tag = todo.getString("CallingFragment");
										switch (tag) {
											case "MyMenu":
												MenuFragment.processMemberInquiryReturnData(member_inquiry);
												break;
											case "MyWallet":
												MyWalletFragment.processMemberInquiryReturnData(member_inquiry);
												break;
										}
									} else {
										((MainActivity) context).processMemberInquiryReturnData(member_inquiry);
									}
									break;
								// The profile screen gets the full member record, with BirthDate
								// passed through CommonUtil.formatDate.
								case QueryService.QUERY_GET_MEMBER_DETAILS:
									Member member_details = QueryService.processGetMemberDetailsReturnResult(string);
									((ProfileActivity) context).processGetMemberDetailsReturnData(member_details);
									break;
								// Update-member, forgot-password and change-password replies carry
								// no data the app reads; each callback only signals success.
								case QueryService.QUERY_UPDATE_MEMBER:
									((ProfileActivity) context).processUpdateDetailsReturnData();
									break;
								case QueryService.QUERY_FORGOT_PASSWORD:
									((LoginActivity) context).processForgotPasswordReturnedData();
									break;
								case QueryService.QUERY_UPDATE_PASSWORD:
									((ProfileActivity) context).processChangePasswordReturnedData();
									break;
								// Same isRefresh routing as the transaction log; the parser has
								// already replaced the stored merchants.
								case QueryService.QUERY_MERCHANT_LIST:
									ArrayList<Merchant> merchantList = QueryService.processMerchantListReturnResult(string);
									if (isRefresh) {
										MerchantListFragment.processMerchantListReturnData(merchantList);
									} else {
										((MainActivity) context).processMerchantListReturnData(merchantList);
									}
									break;
								// Any context that is not a RedeemSingleMerchantActivity is cast
								// to ScanActivity, so only those two screens can start this
								// request without a ClassCastException.
								case QueryService.QUERY_REDEMPTION_INQUIRY:
									Merchant merchant_redeem = QueryService.processRedemptionInquiryReturnResult(string);
									if (context instanceof RedeemSingleMerchantActivity) {
										((RedeemSingleMerchantActivity) context).processRedemptionInquiryReturnData(merchant_redeem);
									} else {
										((ScanActivity) context).processRedemptionInquiryReturnData(merchant_redeem);
									}
									break;
								// Only the two PIN screens get the result; from any other context
								// the parsed redemption goes nowhere.
								case QueryService.QUERY_REDEMPTION:
									Redemption redemption = QueryService.processRedemptionReturnResult(string);
									if (context instanceof RedeemUserPinActivity) {
										((RedeemUserPinActivity) context).processRedemptionReturnData(redemption);
									} else if (context instanceof RedeemMerchantPinActivity) {
										((RedeemMerchantPinActivity) context).processRedemptionReturnData(redemption);
									}
									break;
								// Gift lists go to either of the two redeem screens and are
								// ignored elsewhere.
								case QueryService.QUERY_MERCHANT_GIFT_LIST:
									ArrayList<Gift> giftList = QueryService.processGiftListReturnResult(string);
									if (context instanceof RedeemSingleMerchantGiftActivity) {
										((RedeemSingleMerchantGiftActivity) context).processMerchantGiftListReturnData(giftList);
									} else if (context instanceof RedeemSingleMerchantActivity) {
										((RedeemSingleMerchantActivity) context).processMerchantGiftListReturnData(giftList);
									}
									break;
								// With isRefresh set the points go to MyWalletFragment, otherwise
								// to MainActivity; the parser has already rewritten the stored
								// MemberPoint rows.
								case QueryService.QUERY_MEMBER_POINT:
									ArrayList<MemberPoint> memberPointList = QueryService.processMemberPointReturnResult(string);
									if (isRefresh) {
										MyWalletFragment.processMemberPointReturnData(memberPointList);
									} else {
										((MainActivity) context).processMemberPointReturnData(memberPointList);
									}
									break;
								// Gift details arrive in three sibling arrays, Gift, Merchant and
								// Outlet, each parsed from the same body instead of from Data.
								case QueryService.QUERY_GIFT_DETAILS:
									Gift gift = QueryService.processGiftReturnResult(string);
									Merchant merchant = QueryService.processMerchantReturnResult(string);
									ArrayList<Outlet> outletList = QueryService.processOutletReturnResult(string);
									((RedeemSingleMerchantGiftDetailsActivity) context).processGiftDetailsReturnData(gift, merchant, outletList);
									break;
								// Redeem and approved logs both go to MyWalletMerchantActivity, so
								// only that screen may start them.
								case QueryService.QUERY_GET_REDEEM_LOG:
									ArrayList<Redemption> redemptionList = QueryService.processGetRedeemLogReturnResult(string);
									((MyWalletMerchantActivity) context).processGetRedeemLogReturnData(redemptionList);
									break;
								// Uses the same CallingFragment routing as the member inquiry, but
								// here it applies whether or not isRefresh is set; a missing key
								// throws here too.
								case QueryService.QUERY_UPDATE_PIN:
									String tag = todo.getString("CallingFragment");
									switch (tag) {
										case "MyMenu":
											MenuFragment.processUpdatePINReturnData();
											break;
										case "MyWallet":
											MyWalletFragment.processUpdatePINReturnData();
											break;
									}
									break;
								case QueryService.QUERY_GET_APPROVED_LOG:
									// This parser replaces the stored receipts as well, so after
									// it runs the Receipt table holds the approved list.
									ArrayList<Receipt> approvedList = QueryService.processGetApprovedLogReturnResult(string);
									((MyWalletMerchantActivity) context).processGetApprovedLogReturnData(approvedList);
									break;
								case QueryService.QUERY_OUTLET_LIST:
									// Outlets parsed from Data, start and end dates included, for
									// MerchantSingleActivity.
									ArrayList<Outlet> outletList_inquiry = QueryService.processOutletListReturnResult(string);
									((MerchantSingleActivity) context).processOutletListReturnData(outletList_inquiry);
									break;
							}
						} else {
							// An empty code means no ResponseCode could be read, so a local
							// generic string is shown; otherwise the server's Message is shown as
							// received.
							String errorMessage = "";
							if (result.getResponseCode().equalsIgnoreCase("")) {
								errorMessage = context.getString(R.string.something_went_wrong);
							} else {
								errorMessage = result.getMessage();
							}

							// ScanActivity reports errors itself through processErrorReturnResult
							// below. Every other context must be a BaseActivity, or this cast
							// throws.
							if (!(context instanceof ScanActivity)) {
								((BaseActivity) context).displayErrorAlertDialog(errorMessage);
							}

							// On MainActivity an error deletes every stored Receipt and still
							// calls doNext, so the main screen continues with an empty receipt
							// cache.
							if (context instanceof MainActivity) {
								Receipt.deleteAll(Receipt.class);
								((MainActivity) context).doNext();
							} else if (context instanceof RedeemUserPinActivity) {
								// On the user-PIN screen, code "48" calls processWrongUserPIN and
								// "49" calls processWrongMerchantPIN; any other code only shows
								// the dialog.
								if (result.getResponseCode().equalsIgnoreCase("48")) {
									((RedeemUserPinActivity) context).processWrongUserPIN();
								} else if (result.getResponseCode().equalsIgnoreCase("49")) {
									((RedeemUserPinActivity) context).processWrongMerchantPIN();
								}
							} else if (context instanceof LoginActivity) {
								((LoginActivity) context).processErrorReturnResult();
							} else if (context instanceof ScanActivity) {
								((ScanActivity) context).processErrorReturnResult(errorMessage);
							}
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Runs on network failures, timeouts and HTTP error statuses. Any body the
						// server sent is not read, so the user sees only the generic string.
						Log.e("VOLLEY FAILED", error.toString());

						if (displayProgress) {
							QueryService.dismissProgressDialog();
						}

						// Mirrors the reply's error branch with the generic message; the PIN
						// screens get no specific handling here.
						if (!(context instanceof ScanActivity)) {
							((BaseActivity) context).displayErrorAlertDialog(context.getString(R.string.something_went_wrong));
						}

						if (context instanceof MainActivity) {
							Receipt.deleteAll(Receipt.class);
							((MainActivity) context).doNext();
						} else if (context instanceof LoginActivity) {
							((LoginActivity) context).processErrorReturnResult();
						} else if (context instanceof ScanActivity) {
							((ScanActivity) context).processErrorReturnResult(context.getString(R.string.something_went_wrong));
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The reward upload sends all its data as POST body parameters, the other requests
				// only their passwords and PINs
				if (module == QueryService.QUERY_REWARD) {
					CommonUtil.getTodaydate("yyyy-MM-dd HH:mm:ss");
					params.put("wsKey", WSKEY_VALUE);
					params.put("clientCode", CLIENT_CODE_VALUE);
					params.put("mobileId", todo.getString("mobileId"));
					params.put("userName", todo.getString("userName"));
					params.put("amount", todo.getString("amount"));
					params.put("image1", todo.getString("image1"));
					params.put("image2", todo.getString("image2"));
					params.put("image3", todo.getString("image3"));
				}
				// SignUp, Login, Redemption, UpdatePIN and UpdatePassword also put these keys into
				// their URL maps, but only this loop sends them.
				for (String field : SECRET_FIELDS) {
					if (todo.getString(field) != null) {
						params.put(field, todo.getString(field));
					}
				}
				return params;
			}
		};

		// HurlStack uses the timeout for both connect and read, and 0 there means no limit. With a
		// retry count of -1, DefaultRetryPolicy has no attempt left after the first, so each
		// request, Reward and Redemption included, is sent at most once.
		sr.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// add returns at once; Volley delivers the reply to the listeners on the main thread.
		queue.add(sr);
	}

	/**
	 * Closes the current dialog only if it is still showing. dismiss can throw when the window
	 * that owns the dialog is already gone; that exception is printed and swallowed, so the reply
	 * is still routed.
	 */
	private static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches one of the six lookup lists. The endpoint name comes from the static module, so this
	 * must run through processRequest. Unlike the other builders it also sends deviceDate, a
	 * date-time whose space and colons Uri.encode turns into %20 and %3A. A module outside 1 to 6
	 * leaves the name empty, and the request goes to the base URL itself. Volley calls the
	 * listener with the reply, which routes success for these modules to no screen.
	 */
	public static void GetListData(final Bundle todo) throws IOException, XmlPullParserException {
		String todayDate = CommonUtil.getTodaydate("yyyy-MM-dd HH:mm:ss");
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("deviceDate", todayDate);

		// Empty unless one of the cases below matches.
		String fieldValue = "";
		switch (module) {
			case QUERY_NATIONALITY_LIST:
				fieldValue = "NationalityList";
				break;
			case QUERY_STATE_LIST:
				fieldValue = "StateList";
				break;
			case QUERY_DESIGNATION_LIST:
				fieldValue = "DesignationList";
				break;
			case QUERY_PROFESSION_INDUSTRY_LIST:
				fieldValue = "ProfessionIndustryList";
				break;
			case QUERY_TITLE_LIST:
				fieldValue = "TitleList";
				break;
			case QUERY_RACE_LIST:
				fieldValue = "RaceList";
				break;
		}

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "GetListData: " + url);

		requestVolley(url, todo);
	}

	public static void SignUp(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "SignUp";

		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("identityType", todo.getString("identityType"));
		inputMap.put("identityNo", todo.getString("identityNo"));
		inputMap.put("title", todo.getString("title"));
		inputMap.put("name", todo.getString("name"));
		inputMap.put("gender", todo.getString("gender"));
		inputMap.put("race", todo.getString("race"));
		inputMap.put("dob", todo.getString("dob"));
		inputMap.put("address", todo.getString("address"));
		inputMap.put("postcode", todo.getString("postcode"));
		inputMap.put("city", todo.getString("city"));
		inputMap.put("state", todo.getString("state"));
		inputMap.put("country", todo.getString("country"));
		inputMap.put("nationality", todo.getString("nationality"));
		inputMap.put("maritalStatus", todo.getString("maritalStatus"));
		inputMap.put("mobilePhone", todo.getString("mobilePhone"));
		inputMap.put("email", todo.getString("email"));
		inputMap.put("position", todo.getString("position"));
		inputMap.put("profession", todo.getString("profession"));
		// Kept out of the URL by processInputString; getParams sends it in the body.
		inputMap.put("password", todo.getString("password"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "SignUp: " + URL + fieldValue);

		requestVolley(url, todo);
	}

	public static void Login(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "Login";

		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("loginType", todo.getString("loginType"));
		inputMap.put("loginId", todo.getString("loginId"));
		inputMap.put("password", todo.getString("password"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "Login: " + URL + fieldValue);

		requestVolley(url, todo);
	}

	/**
	 * Posts to URL2 followed by Reward, with no query string. Unlike the other builders it skips
	 * processInputString, so no field is URL-encoded and no "?" is added. On success the first
	 * Data entry becomes a Receipt for UploadActivity.
	 */
	public static void Reward(final Bundle todo) throws IOException, XmlPullParserException {
		CommonUtil.getTodaydate("yyyy-MM-dd HH:mm:ss");

		// The reward data is sent as POST parameters, see getParams in requestVolley
		String url = URL2 + "Reward";

		Log.d(TAG, "Reward: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the member's receipts by mobileId and userName. On success
	 * processTransactionReturnResult rewrites the local Receipt table before the list is
	 * delivered.
	 */
	public static void GetTransactionLog(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "GetTransactionLog";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "GetTransactionLog: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the merchant list for the member. On success the stored Merchant rows are replaced
	 * with the ones in the reply.
	 */
	public static void MerchantList(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "MerchantList";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "MerchantList: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the outlets of one head office given by merchantHQId. The reply's Data array becomes
	 * Outlet objects, start and end dates included, and they are not stored locally.
	 */
	public static void OutletList(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "OutletList";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("merchantHQId", todo.getString("merchantHQId"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "OutletList: " + url);

		requestVolley(url, todo);
	}

	public static void RedemptionInquiry(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "RedemptionInquiry";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("enData", todo.getString("enData"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "RedemptionInquiry: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Puts the merchant and device ids, amount, type and giftId in the URL, and both PINs in the
	 * body. A non-"00" reply shows the error, and on RedeemUserPinActivity codes "48" and "49"
	 * call the wrong-PIN handlers.
	 */
	public static void Redemption(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "Redemption";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("merchantId", todo.getString("merchantId"));
		inputMap.put("merchantDeviceId", todo.getString("merchantDeviceId"));
		inputMap.put("amount", todo.getString("amount"));
		inputMap.put("redemptionPIN", todo.getString("redemptionPIN"));
		inputMap.put("merchantPIN", todo.getString("merchantPIN"));
		inputMap.put("redemptionType", todo.getString("redemptionType"));
		inputMap.put("giftId", todo.getString("giftId"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "Redemption: " + URL + fieldValue);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the gift catalogue of one head office. The parsed gifts are delivered but not saved,
	 * unlike merchants and member points.
	 */
	public static void MerchantGiftList(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "MerchantGiftList";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("merchantHQId", todo.getString("merchantHQId"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "MerchantGiftList: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the member's point balance at each merchant. Parsing deletes every stored
	 * MemberPoint row before saving the new ones.
	 */
	public static void MemberPoint(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "MemberPoint";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "MemberPoint: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Looks up one gift by giftId. The reply carries Gift, Merchant and Outlet arrays instead of
	 * Data, and all three parsed results go to RedeemSingleMerchantGiftDetailsActivity.
	 */
	public static void GiftDetails(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "GiftDetails";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("giftId", todo.getString("giftId"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "GiftDetails: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the member's redemptions at one head office. They are parsed as Redemption objects
	 * and are not stored locally.
	 */
	public static void GetRedeemLog(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "GetRedeemLog";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("merchantHQId", todo.getString("merchantHQId"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "GetRedeemLog: " + url);

		requestVolley(url, todo);
	}

	public static void UpdatePIN(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "UpdatePIN";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("oldPIN", todo.getString("oldPIN"));
		inputMap.put("newPIN", todo.getString("newPIN"));
		inputMap.put("PINExists", todo.getString("PINExists"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "UpdatePIN: " + URL + fieldValue);

		requestVolley(url, todo);
	}

	/**
	 * Fetches approved receipts at one head office. Parsing deletes every stored Receipt before
	 * saving these.
	 */
	public static void GetApprovedLog(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "GetApprovedLog";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("merchantHQId", todo.getString("merchantHQId"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "GetApprovedLog: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Sends the device and app details along with a functionName. Success carries no data; it only
	 * moves the sign-up, login or main screen to its next step.
	 */
	public static void MemberPlatform(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "MemberPlatform";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("functionName", todo.getString("functionName"));
		inputMap.put("platform", todo.getString("platform"));
		inputMap.put("platformVer", todo.getString("platformVer"));
		inputMap.put("manufacturer", todo.getString("manufacturer"));
		inputMap.put("model", todo.getString("model"));
		inputMap.put("appVer", todo.getString("appVer"));
		inputMap.put("sdkVer", todo.getString("sdkVer"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "MemberPlatform: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the member summary with point and cash balances; routing depends on isRefresh and
	 * CallingFragment.
	 */
	public static void MemberInquiry(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "MemberInquiry";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "MemberInquiry: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Fetches the full profile for ProfileActivity, including the fields UpdateMember sends back.
	 */
	public static void GetMemberDetails(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "GetMemberDetails";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "GetMemberDetails: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Looks up one receipt by salesID, together with mobileId and userName.
	 */
	public static void GetTransactionSingle(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "GetTransactionSingle";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("salesID", todo.getString("salesID"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "GetTransactionSingle: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Sends the same profile fields as SignUp, without password and with memberId first and
	 * mobileId last. Every field goes into the query string, since none is in SECRET_FIELDS.
	 */
	public static void UpdateMember(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "UpdateMember";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("memberId", todo.getString("memberId"));
		inputMap.put("identityType", todo.getString("identityType"));
		inputMap.put("identityNo", todo.getString("identityNo"));
		inputMap.put("title", todo.getString("title"));
		inputMap.put("name", todo.getString("name"));
		inputMap.put("gender", todo.getString("gender"));
		inputMap.put("race", todo.getString("race"));
		inputMap.put("dob", todo.getString("dob"));
		inputMap.put("address", todo.getString("address"));
		inputMap.put("postcode", todo.getString("postcode"));
		inputMap.put("city", todo.getString("city"));
		inputMap.put("state", todo.getString("state"));
		inputMap.put("country", todo.getString("country"));
		inputMap.put("nationality", todo.getString("nationality"));
		inputMap.put("maritalStatus", todo.getString("maritalStatus"));
		inputMap.put("mobilePhone", todo.getString("mobilePhone"));
		inputMap.put("email", todo.getString("email"));
		inputMap.put("position", todo.getString("position"));
		inputMap.put("profession", todo.getString("profession"));
		inputMap.put("mobileId", todo.getString("mobileId"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "UpdateMember: " + url);

		requestVolley(url, todo);
	}

	/**
	 * Needs only userName. Success calls processForgotPasswordReturnedData, and an error calls
	 * LoginActivity's processErrorReturnResult.
	 */
	public static void ForgotPassword(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "ForgotPassword";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("userName", todo.getString("userName"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "ForgotPassword: " + url);

		requestVolley(url, todo);
	}

	/**
	 * oldPassword and newPassword go only in the body; the URL carries mobileId and userName.
	 */
	public static void UpdatePassword(final Bundle todo) throws IOException, XmlPullParserException {
		String fieldValue = "UpdatePassword";
		LinkedHashMap<String, String> inputMap = new LinkedHashMap<>();
		inputMap.put("wsKey", WSKEY_VALUE);
		inputMap.put("clientCode", CLIENT_CODE_VALUE);
		inputMap.put("mobileId", todo.getString("mobileId"));
		inputMap.put("userName", todo.getString("userName"));
		inputMap.put("oldPassword", todo.getString("oldPassword"));
		inputMap.put("newPassword", todo.getString("newPassword"));

		String url = processInputString(fieldValue, inputMap);

		Log.d(TAG, "UpdatePassword: " + URL + fieldValue);

		requestVolley(url, todo);
	}

	/**
	 * Turns each Data entry into a DataResult from its ID and Descr. Like every parser here, it
	 * catches its own exceptions. A failure stops the loop and returns the entries read so far,
	 * possibly none.
	 */
	private static ArrayList<DataResult> processListDataResult(final String r) {
		ArrayList<DataResult> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			for (int index = 0; index < contentArray.length(); index++) {

				JSONObject contentObject = contentArray.getJSONObject(index);

				DataResult data = new DataResult();

				data.setId(contentObject.getString("ID"));
				data.setDescription(contentObject.getString("Descr"));

				list.add(data);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads only the first Data entry; the two point values go through
	 * CommonUtil.formatBigDecimalDisplay first. An empty array or a missing key stops at that
	 * point and returns a partly filled Member, never null.
	 */
	private static Member processLoginReturnResult(final String r) {
		Member member = new Member();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			JSONObject contentObject = contentArray.getJSONObject(0);

			member.setMemberId(contentObject.getString("MemberId"));
			member.setMemberName(contentObject.getString("MemberName"));
			member.setAvailablePoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("AvailablePoint")));
			member.setFloatingPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("FloatingPoint")));
			member.setPinExists(contentObject.getString("PINExists"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return member;
	}

	/**
	 * Reads the first Data entry into a Receipt, with the amount and points formatted for display.
	 * Nothing is saved locally here.
	 */
	private static Receipt processRewardReturnResult(final String r) {
		Receipt receipt = new Receipt();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			JSONObject contentObject = contentArray.getJSONObject(0);

			receipt.setMemberId(contentObject.getString("MemberId"));
			receipt.setSalesId(contentObject.getString("SalesId"));
			receipt.setSalesDate(contentObject.getString("SalesDate"));
			receipt.setTotalFinalAmount(CommonUtil.formatBigDecimalDisplay(contentObject.getString("TotalFinalAmount")));
			receipt.setTotalPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("TotalPoint")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receipt;
	}

	/**
	 * Reads Data before deleting, so a body without Data leaves the stored receipts untouched.
	 * Once Data is found, every Receipt row is deleted and each entry is saved as it is built. If
	 * an entry fails partway, the earlier ones stay saved, later ones are lost, and the list
	 * returned matches what was saved.
	 */
	private static ArrayList<Receipt> processTransactionReturnResult(final String r) {
		ArrayList<Receipt> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			// Runs before the loop, so an empty Data array leaves the table empty.
			Receipt.deleteAll(Receipt.class);

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					Receipt receipt = new Receipt();

					receipt.setMemberId(contentObject.getString("MemberId"));
					receipt.setSalesId(contentObject.getString("SalesId"));
					receipt.setSalesDate(contentObject.getString("SalesDate"));
					receipt.setTotalFinalAmount(CommonUtil.formatBigDecimalDisplay(contentObject.getString("TotalFinalAmount")));
					receipt.setTotalPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("TotalPoint")));
					receipt.setReceiptId(contentObject.getString("ReceiptNo"));
					receipt.setMerchant(contentObject.getString("Merchant"));
					receipt.setReceiptDate(contentObject.getString("ReceiptDate"));
					receipt.setProcessDate(contentObject.getString("ProcessDate"));
					receipt.setStatus(contentObject.getString("Status"));
					receipt.setReason(contentObject.getString("Reason"));
					receipt.setImageUrl1(contentObject.getString("ImageUrl1"));
					receipt.setImageUrl2(contentObject.getString("ImageUrl2"));
					receipt.setImageUrl3(contentObject.getString("ImageUrl3"));
					receipt.save();

					list.add(receipt);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Uses the same delete-then-save pattern as the transaction log, on the same Receipt table.
	 * The merchant comes from MerchantName, and there is no member id, status or reason.
	 */
	private static ArrayList<Receipt> processGetApprovedLogReturnResult(final String r) {
		ArrayList<Receipt> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			Receipt.deleteAll(Receipt.class);

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					Receipt receipt = new Receipt();

					receipt.setSalesId(contentObject.getString("SalesId"));
					receipt.setReceiptId(contentObject.getString("ReceiptNo"));
					receipt.setMerchant(contentObject.getString("MerchantName"));
					receipt.setSalesDate(contentObject.getString("SalesDate"));
					receipt.setReceiptDate(contentObject.getString("ReceiptDate"));
					receipt.setProcessDate(contentObject.getString("ProcessDate"));
					receipt.setTotalFinalAmount(CommonUtil.formatBigDecimalDisplay(contentObject.getString("TotalFinalAmount")));
					receipt.setTotalPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("TotalPoint")));
					receipt.setImageUrl1(contentObject.getString("ImageUrl1"));
					receipt.setImageUrl2(contentObject.getString("ImageUrl2"));
					receipt.setImageUrl3(contentObject.getString("ImageUrl3"));
					receipt.save();

					list.add(receipt);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads Data, then deletes every stored Merchant and saves each parsed entry. An error partway
	 * keeps only the entries saved before it.
	 */
	private static ArrayList<Merchant> processMerchantListReturnResult(final String r) {
		ArrayList<Merchant> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			Merchant.deleteAll(Merchant.class);

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					Merchant merchant = new Merchant();

					merchant.setMerchantHQID(contentObject.getString("MerchantHQID"));
					merchant.setCompanyName(contentObject.getString("CompanyName"));
					merchant.setStartDate(contentObject.getString("StartDate"));
					merchant.setEndDate(contentObject.getString("EndDate"));
					merchant.setAddress(contentObject.getString("Address"));
					merchant.setPostCode(contentObject.getString("PostCode"));
					merchant.setCity(contentObject.getString("City"));
					merchant.setState(contentObject.getString("State"));
					merchant.setTelephone(contentObject.getString("Telephone"));
					merchant.setEmail(contentObject.getString("Email"));
					merchant.setIndustry(contentObject.getString("Industry"));
					merchant.setIndustrySub(contentObject.getString("IndustrySub"));
					merchant.setImageUrl(contentObject.getString("ImageUrl"));
					merchant.setDescription(contentObject.getString("Description"));
					merchant.save();

					list.add(merchant);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads the first Data entry. The member's point and cash balances are formatted for display
	 * and stored on the Merchant next to the ids the Redemption request later needs.
	 */
	private static Merchant processRedemptionInquiryReturnResult(final String r) {
		Merchant merchant = new Merchant();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			JSONObject contentObject = contentArray.getJSONObject(0);

			merchant.setMerchantHQID(contentObject.getString("MerchantHQID"));
			merchant.setMerchantID(contentObject.getString("MerchantID"));
			merchant.setMerchantDeviceID(contentObject.getString("MerchantDeviceID"));
			merchant.setCompanyName(contentObject.getString("CompanyName"));
			merchant.setStartDate(contentObject.getString("StartDate"));
			merchant.setEndDate(contentObject.getString("EndDate"));
			merchant.setAddress(contentObject.getString("Address"));
			merchant.setPostCode(contentObject.getString("PostCode"));
			merchant.setCity(contentObject.getString("City"));
			merchant.setState(contentObject.getString("State"));
			merchant.setTelephone(contentObject.getString("Telephone"));
			merchant.setEmail(contentObject.getString("Email"));
			merchant.setRedemptionType(contentObject.getString("RedemptionType"));
			merchant.setMemberBalPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("MemberBalPoint")));
			merchant.setMemberBalCash(CommonUtil.formatBigDecimalDisplay(contentObject.getString("MemberBalCash")));
			merchant.setImageUrl(contentObject.getString("ImageUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return merchant;
	}

	/**
	 * Reads the first Data entry. Redeemed and balance amounts, both point and cash, are formatted
	 * for display; ServerDate is kept as received.
	 */
	private static Redemption processRedemptionReturnResult(final String r) {
		Redemption redemption = new Redemption();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			JSONObject contentObject = contentArray.getJSONObject(0);

			redemption.setRedeemID(contentObject.getString("RedeemID"));
			redemption.setGiftName(contentObject.getString("GiftName"));
			redemption.setRedeemedPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("RedeemedPoint")));
			redemption.setRedeemedCash(CommonUtil.formatBigDecimalDisplay(contentObject.getString("RedeemedCash")));
			redemption.setBalancePoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("BalancePoint")));
			redemption.setBalanceCash(CommonUtil.formatBigDecimalDisplay(contentObject.getString("BalanceCash")));
			redemption.setServerDate(contentObject.getString("ServerDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return redemption;
	}

	/**
	 * Unlike the list parser, keeps TotalFinalAmount and TotalPoint as received, without
	 * formatting. An empty Data array gives an empty Receipt instead of an exception.
	 */
	private static Receipt processTransactionSingleReturnResult(final String r) {
		Receipt receipt = new Receipt();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			if (contentArray.length() > 0) {
				JSONObject contentObject = contentArray.getJSONObject(0);

				receipt.setMemberId(contentObject.getString("MemberId"));
				receipt.setSalesId(contentObject.getString("SalesId"));
				receipt.setSalesDate(contentObject.getString("SalesDate"));
				receipt.setTotalFinalAmount(contentObject.getString("TotalFinalAmount"));
				receipt.setTotalPoint(contentObject.getString("TotalPoint"));
				receipt.setReceiptId(contentObject.getString("ReceiptNo"));
				receipt.setMerchant(contentObject.getString("Merchant"));
				receipt.setReceiptDate(contentObject.getString("ReceiptDate"));
				receipt.setProcessDate(contentObject.getString("ProcessDate"));
				receipt.setStatus(contentObject.getString("Status"));
				receipt.setReason(contentObject.getString("Reason"));
				receipt.setImageUrl1(contentObject.getString("ImageUrl1"));
				receipt.setImageUrl2(contentObject.getString("ImageUrl2"));
				receipt.setImageUrl3(contentObject.getString("ImageUrl3"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receipt;
	}

	/**
	 * BirthDate is kept as received here, while processGetMemberDetailsReturnResult reformats it.
	 * Balance, floating and expiring points are formatted for display.
	 */
	private static Member processMemberInquiryReturnResult(final String r) {
		Member member = new Member();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			JSONObject contentObject = contentArray.getJSONObject(0);

			member.setMemberId(contentObject.getString("MemberId"));
			member.setMemberName(contentObject.getString("MemberName"));
			member.setIdentityType(contentObject.getString("IdentityType"));
			member.setIdentityNo(contentObject.getString("IdentityNo"));
			member.setDob(contentObject.getString("BirthDate"));
			member.setGender(contentObject.getString("Gender"));
			member.setRace(contentObject.getString("Race"));
			member.setBalancePoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("BalancePoint")));
			member.setBalanceCash(CommonUtil.formatBigDecimalDisplay(contentObject.getString("BalanceCash")));
			member.setFloatingPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("FloatingPoint")));
			member.setPinExists(contentObject.getString("PINExists"));
			member.setExpiringPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("ExpiringPoint")));
			member.setServerDate(contentObject.getString("ServerDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return member;
	}

	/**
	 * PointNeeded is formatted for display while TotalRedeemed is kept as received. Gifts are not
	 * saved locally.
	 */
	private static ArrayList<Gift> processGiftListReturnResult(final String r) {
		ArrayList<Gift> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					Gift gift = new Gift();

					gift.setGiftID(contentObject.getString("GiftID"));
					gift.setGiftName(contentObject.getString("GiftName"));
					gift.setCategory(contentObject.getString("Category"));
					gift.setDescription(contentObject.getString("Description"));
					gift.setTermsNConditions(contentObject.getString("TermsNConditions"));
					gift.setStartDate(contentObject.getString("StartDate"));
					gift.setEndDate(contentObject.getString("EndDate"));
					gift.setImageUrl(contentObject.getString("ImageUrl"));
					gift.setPointNeeded(CommonUtil.formatBigDecimalDisplay(contentObject.getString("PointNeeded")));
					gift.setTotalRedeemed(contentObject.getString("TotalRedeemed"));

					list.add(gift);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Deletes every stored MemberPoint once Data is found, then saves each entry. BalancePoint is
	 * stored twice: formatted for display, and as a double parsed from the raw string. A value
	 * that Double.parseDouble rejects throws NumberFormatException, which is caught below and ends
	 * the loop.
	 */
	private static ArrayList<MemberPoint> processMemberPointReturnResult(final String r) {
		ArrayList<MemberPoint> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			MemberPoint.deleteAll(MemberPoint.class);

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					MemberPoint memberPoint = new MemberPoint();

					memberPoint.setBalancePoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("BalancePoint")));
					memberPoint.setFloatingPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("FloatingPoint")));
					memberPoint.setExpiringPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("ExpiringPoint")));
					memberPoint.setCompanyName(contentObject.getString("CompanyName"));
					memberPoint.setImageUrl(contentObject.getString("ImageUrl"));
					memberPoint.setMerchantHQId(contentObject.getString("MerchantHQID"));
					// Parsed from the raw JSON string, not from the formatted value set above.
					memberPoint.setBalPoint(Double.parseDouble(contentObject.getString("BalancePoint")));
					memberPoint.save();

					list.add(memberPoint);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Redeemed point and cash are formatted for display. The entries are returned without being
	 * saved.
	 */
	private static ArrayList<Redemption> processGetRedeemLogReturnResult(final String r) {
		ArrayList<Redemption> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					Redemption redemption = new Redemption();

					redemption.setRedeemID(contentObject.getString("RedeemID"));
					redemption.setGiftName(contentObject.getString("GiftName"));
					redemption.setImageUrl(contentObject.getString("ImageUrl"));
					redemption.setMerchantName(contentObject.getString("MerchantName"));
					redemption.setRedeemDate(contentObject.getString("RedeemDate"));
					redemption.setRedeemedPoint(CommonUtil.formatBigDecimalDisplay(contentObject.getString("RedeemedPoint")));
					redemption.setRedeemedCash(CommonUtil.formatBigDecimalDisplay(contentObject.getString("RedeemedCash")));
					redemption.setRedemptionType(contentObject.getString("RedemptionType"));

					list.add(redemption);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads the first entry of the top-level Merchant array of a gift-details reply, not Data.
	 */
	private static Merchant processMerchantReturnResult(final String r) {
		Merchant merchant = new Merchant();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Merchant");

			JSONObject contentObject = contentArray.getJSONObject(0);

			merchant.setMerchantHQID(contentObject.getString("MerchantHQID"));
			merchant.setCompanyName(contentObject.getString("CompanyName"));
			merchant.setStartDate(contentObject.getString("StartDate"));
			merchant.setEndDate(contentObject.getString("EndDate"));
			merchant.setAddress(contentObject.getString("Address"));
			merchant.setPostCode(contentObject.getString("PostCode"));
			merchant.setCity(contentObject.getString("City"));
			merchant.setState(contentObject.getString("State"));
			merchant.setTelephone(contentObject.getString("Telephone"));
			merchant.setEmail(contentObject.getString("Email"));
			merchant.setIndustry(contentObject.getString("Industry"));
			merchant.setIndustrySub(contentObject.getString("IndustrySub"));
			merchant.setImageUrl(contentObject.getString("ImageUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return merchant;
	}

	/**
	 * Reads the first entry of the top-level Gift array, with the same fields as a gift-list
	 * entry.
	 */
	private static Gift processGiftReturnResult(final String r) {
		Gift gift = new Gift();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Gift");

			JSONObject contentObject = contentArray.getJSONObject(0);

			gift.setGiftID(contentObject.getString("GiftID"));
			gift.setGiftName(contentObject.getString("GiftName"));
			gift.setCategory(contentObject.getString("Category"));
			gift.setDescription(contentObject.getString("Description"));
			gift.setTermsNConditions(contentObject.getString("TermsNConditions"));
			gift.setStartDate(contentObject.getString("StartDate"));
			gift.setEndDate(contentObject.getString("EndDate"));
			gift.setImageUrl(contentObject.getString("ImageUrl"));
			gift.setPointNeeded(CommonUtil.formatBigDecimalDisplay(contentObject.getString("PointNeeded")));
			gift.setTotalRedeemed(contentObject.getString("TotalRedeemed"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gift;
	}

	/**
	 * Reads the top-level Outlet array of a gift-details reply. Unlike
	 * processOutletListReturnResult, it sets no start or end date.
	 */
	private static ArrayList<Outlet> processOutletReturnResult(final String r) {
		ArrayList<Outlet> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Outlet");

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					Outlet outlet = new Outlet();

					outlet.setMerchantId(contentObject.getString("MerchantID"));
					outlet.setCompanyName(contentObject.getString("CompanyName"));
					outlet.setAddress(contentObject.getString("Address"));
					outlet.setPostCode(contentObject.getString("PostCode"));
					outlet.setCity(contentObject.getString("City"));
					outlet.setState(contentObject.getString("State"));
					outlet.setTelephone(contentObject.getString("Telephone"));
					outlet.setEmail(contentObject.getString("Email"));
					outlet.setIndustry(contentObject.getString("Industry"));
					outlet.setIndustrySub(contentObject.getString("IndustrySub"));
					outlet.setImageUrl(contentObject.getString("ImageUrl"));

					list.add(outlet);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads Data from an outlet-list reply, start and end dates included; nothing is saved.
	 */
	private static ArrayList<Outlet> processOutletListReturnResult(final String r) {
		ArrayList<Outlet> list = new ArrayList<>();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			if (contentArray.length() > 0) {
				for (int index = 0; index < contentArray.length(); index++) {

					JSONObject contentObject = contentArray.getJSONObject(index);

					Outlet outlet = new Outlet();

					outlet.setMerchantId(contentObject.getString("MerchantID"));
					outlet.setCompanyName(contentObject.getString("CompanyName"));
					outlet.setAddress(contentObject.getString("Address"));
					outlet.setPostCode(contentObject.getString("PostCode"));
					outlet.setCity(contentObject.getString("City"));
					outlet.setState(contentObject.getString("State"));
					outlet.setTelephone(contentObject.getString("Telephone"));
					outlet.setEmail(contentObject.getString("Email"));
					outlet.setIndustry(contentObject.getString("Industry"));
					outlet.setIndustrySub(contentObject.getString("IndustrySub"));
					outlet.setImageUrl(contentObject.getString("ImageUrl"));
					outlet.setStartDate(contentObject.getString("StartDate"));
					outlet.setEndDate(contentObject.getString("EndDate"));

					list.add(outlet);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads the first Data entry. BirthDate goes through CommonUtil.formatDate with the pattern
	 * yyyy-MM-dd, and every other field is kept as received.
	 */
	private static Member processGetMemberDetailsReturnResult(final String r) {
		Member member = new Member();

		try {
			JSONObject responseObject = new JSONObject(r);
			JSONArray contentArray = responseObject.getJSONArray("Data");

			JSONObject contentObject = contentArray.getJSONObject(0);

			member.setMemberId(contentObject.getString("MemberId"));
			member.setIdentityType(contentObject.getString("IdentityType"));
			member.setIdentityNo(contentObject.getString("IdentityNo"));
			member.setTitle(contentObject.getString("Title"));
			member.setMemberName(contentObject.getString("MemberName"));
			member.setRace(contentObject.getString("Race"));
			member.setDob(CommonUtil.formatDate(contentObject.getString("BirthDate"), "yyyy-MM-dd"));
			member.setAddress(contentObject.getString("Address"));
			member.setPostcode(contentObject.getString("PostCode"));
			member.setCity(contentObject.getString("City"));
			member.setState(contentObject.getString("State"));
			member.setCountry(contentObject.getString("Country"));
			member.setNationality(contentObject.getString("Nationality"));
			member.setGender(contentObject.getString("Gender"));
			member.setMobilePhone(contentObject.getString("MobilePhone"));
			member.setEmail(contentObject.getString("Email"));
			member.setPosition(contentObject.getString("Position"));
			member.setProfession(contentObject.getString("Profession"));
			member.setMaritalStatus(contentObject.getString("MaritalStatus"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return member;
	}

	/**
	 * Uses get(...).toString(), so success needs the JSON string "00"; a JSON number 0 would come
	 * back as "0" and take the error branch. A missing key or a body that is not JSON returns "".
	 */
	private static String extractResponseCode(final String s) {
		String code = "";

		try {
			JSONObject jsonObject = new JSONObject(s);

			code = jsonObject.get("ResponseCode").toString();

			Log.e("Response Code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}

	/**
	 * A JSON null Message comes back as the text "null", which the error branch would show. A
	 * missing key or invalid JSON gives "".
	 */
	private static String extractMessageValue(final String s) {
		String message = "";

		try {
			JSONObject jsonObject = new JSONObject(s);

			message = jsonObject.get("Message").toString();

			Log.e("Message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

	// Builds the endpoint URL with the map entries appended as encoded query parameters, all but
	// the passwords and PINs. A "%" is kept as it is, since the phone numbers come encoded already.
	private static String processInputString(final String fieldValue, final LinkedHashMap<String, String> inField) {
		// For example, fieldValue Login with loginType T, loginId "a b" and password p gives the
		// base URL plus "Login?wsKey=…&clientCode=1&loginType=T&loginId=a%20b&" before the last
		// character is trimmed; password is left out.
		String url = URL + fieldValue + "?";

		for (String field : inField.keySet()) {
			// Membership is by exact key, so a key spelled differently, such as Password, would go
			// into the URL.
			if (!SECRET_FIELDS.contains(field)) {
				url += field + "=" + Uri.encode(inField.get(field), "%") + "&";
			}
		}

		try {
			// Uri.encode has already turned spaces in the values into %20, so this only affects
			// spaces in the base URL or endpoint name. If URI parsing fails, the string is kept as
			// built.
			url = new URI(url.replaceAll(" ", "%20")).toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// Drops the last character: the trailing & after the last field, or the ? when every field
		// was skipped.
		return url.substring(0, url.length() - 1);
	}
}
