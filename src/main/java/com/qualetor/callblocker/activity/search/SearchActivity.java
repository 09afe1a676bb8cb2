/*
 * Screen for looking up a phone number, typed or spoken, in two stages: a live local match while
 * typing, then an online lookup on submit. As the input changes, the text watcher strips
 * separators and runs searchFilter over contactList. contactList is filled in the background by a
 * call-log query and a contacts query, and guarded by locking on the list itself. Submitting calls
 * searchNumber, which sends the number and country code to NumberSearch, shows the result, saves
 * it to search history and reloads that history into lastSearchResults. An empty input shows that
 * history again. initData reads views that are assigned in initViews, so initViews has to run
 * first.
 */
package com.qualetor.callblocker.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.boom.PermissionGuide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.NumberDetailsActivity;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.bean.CountryCode;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.NumberUtils;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.SimUtils;
import com.qualetor.callblocker.view.RoundImageView;
import com.qualetor.callblocker.view.SearchInputView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SearchCallLogAdapter;
import app.adapter.CountryCodeAdapter;
import app.lookup.CallLogCallback;
import app.lookup.CallLogsListener;
import app.lookup.NumberSearch;
import app.lookup.SearchHistoryManager;
import search.ContactFilter;
import query.CallLogQueryTask;
import query.ContactsQueryTask;
import query.QueryCallback;

/**
 * @description 电话号码搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	
	private ProgressBar progressBar;

	/**
	 * Input that drives both stages: every text change triggers local filtering, and its full text
	 * is what searchNumber sends for lookup.
	 */
	private SearchInputView searchInput;

	/**
	 * Dial pad area; the expand button toggles it between VISIBLE and GONE.
	 */
	private FrameLayout keypadContainer;
	
	private TextView countryCodeText, hintText, emptyText;

	private RecyclerView resultList;

	/**
	 * Built lazily together with countryDialog on the first tap of the country-code label; after
	 * that both are reused for each later tap.
	 */
	private ArrayList<CountryCode> countryCodes;

	private AlertDialog countryDialog;
	
	private Filter searchFilter;
	
	/**
	 * Country code the user picked in the dialog, null until a pick is made. searchNumber uses it
	 * as the fallback when no stored default exists, and always passes it to NumberSearch as well.
	 */
	private String countryCode;
	
	/**
	 * Shared pool of call-log and contact entries, appended by two asynchronous query callbacks in
	 * whatever order they finish. It is only ever added to, and every access locks on the list
	 * itself because the filter reads it from a worker thread.
	 */
	private ArrayList<CallLogBean> contactList = new ArrayList<>();
	private SearchCallLogAdapter resultAdapter;
	
	/**
	 * Search history last loaded from SearchHistoryManager, shown when the input becomes empty. A
	 * null value means no history to show, so the hint appears instead.
	 */
	private ArrayList<CallLogBean> lastSearchResults;

	/**
	 * Runs only with contacts permission. Phone rows are queried sorted by SORT_KEY_PRIMARY, and a
	 * non-null result is appended under the lock, so contacts can land before or after the
	 * call-log entries.
	 */
	private void loadContacts() {
        if (PermissionUtils.hasContactsPermission(SearchActivity.this)) {
            String[] projection = new String[]{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
            Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            QueryCallback queryCallback = new QueryCallback() {
                @Override
                public void onQueryComplete(ArrayList<CallLogBean> callList) {
                    if (null != callList) {
                        synchronized (contactList) {
                            contactList.addAll(callList);
                        }
                    }
                }
            };

            new ContactsQueryTask(getContentResolver(), queryCallback).startQuery(0, null, contentUri, projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        }
    }

	/**
	 * Shows history only for a non-empty list and an existing adapter; otherwise the current rows
	 * and the hint stay as they are. The list becomes the data, a recent-searches header (layout
	 * type 10001) goes on top and a clear-history row (10002) goes at the bottom. One refresh then
	 * redraws all three changes.
	 */
	private void showResults(ArrayList<CallLogBean> items) {
		if (items != null && items.size() > 0 && this.resultAdapter != null) {
			this.resultAdapter.setData(items, true);
			CallLogBean headerBean = new CallLogBean();
			headerBean.setLayoutType(10001);
			headerBean.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.recent_searchs));
			this.resultAdapter.addHeader(headerBean, false);

			CallLogBean footerBean = new CallLogBean();
			footerBean.setLayoutType(10002);
			footerBean.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.clear_search_history));
			this.resultAdapter.addData(footerBean, false);

			this.resultAdapter.refresh();
			if (this.hintText.getVisibility() == View.VISIBLE) {
				this.hintText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks the Play review API for a ReviewInfo and, only if that request succeeds, launches the
	 * review flow with it. The rate_dialog_show event is logged when the request succeeds, whether
	 * or not the flow itself later succeeds. Every other outcome is only logged in debug builds.
	 */
	private void requestReview(final Activity activity) {
		ReviewManager manager = ReviewManagerFactory.create(activity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				if (LogUtils.debuggable) {
					LogUtils.logError("dbg", "request--onComplete");
				}
				if (task.isSuccessful()) {
					// We got the ReviewInfo object
					ReviewInfo reviewInfo = task.getResult();
					Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
					flow.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> flowTask) {
							if (LogUtils.debuggable) {
								LogUtils.logError("dbg", "onComplete");
							}
						}
					});

					flow.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							if (LogUtils.debuggable) {
								LogUtils.logError("dbg", "onFailure:" + e.getLocalizedMessage());
							}
						}
					});

					flow.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void result) {
							if (LogUtils.debuggable) {
								LogUtils.logError("dbg", "onSuccess");
							}
						}
					});
				} else {
					// There was some problem, continue regardless of the result.
					if (LogUtils.debuggable) {
						LogUtils.logError("dbg", "There was some problem, continue regardless of the result.");
					}
				}
			}
		});
		request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {

			@Override
			public void onSuccess(ReviewInfo reviewInfo) {
				if (LogUtils.debuggable) {
					LogUtils.logError("dbg", "request--onSuccess");
				}
				AnalyticsLogger.getInstance().logEvent("rate_dialog_show");
			}
		});
		request.addOnFailureListener(new OnFailureListener() {

			@Override
			public void onFailure(Exception e) {
				if (LogUtils.debuggable) {
					LogUtils.logError("dbg", "request--onFailure:" + e.getLocalizedMessage());
				}
			}
		});
	}
	
	/**
	 * Online lookup of the input text. Without a network it stops with a toast. The stored default
	 * country wins; the picked code is used only when the default is null or empty. For example,
	 * default "" with picked "44" sends "44", and both empty stops with the country_code toast.
	 */
	private void searchNumber() {
		if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.not_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String defaultCountry = CountryUtils.getCountryInfo(this).getCountry_code();
		if (LogUtils.debuggable) {
			LogUtils.logError("dbg", "defaut_cc: " + defaultCountry);
		}
		if (defaultCountry == null || "".equals(defaultCountry)) {
			if (this.countryCode == null || "".equals(this.countryCode)) {
	        	Toast.makeText(getApplicationContext(), R.string.country_code, Toast.LENGTH_SHORT).show();
	            return;
	        } else {
	        	defaultCountry = this.countryCode;
	        }
		}
		
		// Progress stays visible and the list hidden until the callback fires, which switches both
		// back.
		progressBar.setVisibility(View.VISIBLE);
		resultList.setVisibility(View.GONE);
		
    	String fullNumber = this.searchInput.getText().toString();
		
		NumberSearch.searchNumber(defaultCountry, this.countryCode, 0, fullNumber, null, null, new CallLogCallback() {
			
			@Override
			public void onResult(CallLogBean result) {
				progressBar.setVisibility(View.GONE);
				
				if (result != null) {
					// The result is appended to the adapter's current rows rather than replacing
					// them, so it shows below whatever the live filter last displayed.
					resultAdapter.addData(result, true);
					resultAdapter.refresh();
					
					emptyText.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					
					// A non-empty name or type label counts as a useful hit. Clearing the
					// preference before calling requestReview means the review prompt is asked for
					// at most once while that preference stays false.
					if (result.getSearch_name() != null && !"".equals(result.getSearch_name()) || result.getType_label_id() != null && !"".equals(result.getType_label_id())) {
						if (AppPrefs.isShowRate()) {
							AppPrefs.setShowRate(false);
							requestReview(SearchActivity.this);
						}
					}
					// History is reloaded only after the save completes, so lastSearchResults
					// includes this result. It is stored without being shown, and appears the next
					// time the input is emptied.
					SearchHistoryManager.saveHistory(result, new CallLogCallback() {
						
						@Override
						public void onResult(CallLogBean call) {
							SearchHistoryManager.loadHistory(new CallLogsListener() {
								
								@Override
								public void onCallLogsLoaded(ArrayList<CallLogBean> logs) {
									lastSearchResults = logs;
								}
							});
						}
					});
				} else {
					emptyText.setVisibility(View.VISIBLE);
					
					resultAdapter.setData(new ArrayList<CallLogBean>(), true);
					resultAdapter.refresh();
					
					resultList.setVisibility(View.VISIBLE);
				}
			}
		});
		// Counted once each lookup is dispatched, after the network and country checks pass,
		// regardless of what the lookup later returns.
		AnalyticsLogger.getInstance().logEvent("searchCount");
	}

	/**
	 * Used for recognized speech. It runs the same steps as the intent extra in initData and the
	 * keyboard search action: set the text, move the cursor to the end, hide the keyboard, then
	 * search or warn about empty input. setText also fires the text watcher, so local filtering
	 * runs before the online lookup.
	 */
	private void searchByText(String number) {
		if (number == null) {
			return;
		}
		this.searchInput.setText(number);
		this.searchInput.setSelection(number.length());
		InputMethodManager imm = (InputMethodManager) this.searchInput.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
		}
		if (!"".equals(this.searchInput.getText().toString())) {
			searchNumber();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_input_null_hint), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initData() {
		super.initData();

		if (isRtl) {
			this.backButton.setRotation(180);
		}

		// performFiltering runs on the Filter's worker thread and publishResults on the main
		// thread. When nothing is loaded yet, values stays null and publishResults leaves the list
		// untouched. An empty keyword returns the whole copy, although the text watcher never
		// sends one.
		this.searchFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence keyWord) {
				List<CallLogBean> filterList = null;
				FilterResults results = new FilterResults();
				results.count = 0;
				results.values = null;
				// This runs on a worker thread while the queries may still add to the list on the
				// main thread, so it filters a copy taken under the list's lock.
				ArrayList<CallLogBean> loaded;
				synchronized (contactList) {
					loaded = new ArrayList<>(contactList);
				}
				
				if (loaded.size() > 0) {
					if (TextUtils.isEmpty(keyWord)) {
						filterList = loaded;
					} else {
						filterList = ContactFilter.filterContacts(loaded, keyWord.toString());
					}
					
					if (filterList != null) {
						results.count = filterList.size();
						results.values = filterList;
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence keyWord, FilterResults results) {
				if (resultAdapter != null) {
					@SuppressWarnings("unchecked")
					List<CallLogBean> filterList = (List<CallLogBean>) results.values;
					if (filterList != null) {
						resultAdapter.setData((ArrayList<CallLogBean>) filterList, true);
						resultAdapter.refresh();
					}
				}
			}
		};
		
		// Label starts as the default country, e.g. name followed by "(+1)". It is skipped when no
		// country info or name is available.
		CountryCode countryCode = CountryUtils.getCountryInfo(getApplicationContext());
		if (countryCode != null && countryCode.getCountry_name() != null) {
			countryCodeText.setText(countryCode.getCountry_name());
			countryCodeText.append("(+" + countryCode.country_code + ")");
		}
		
    	if (!PermissionUtils.hasAllPermissions(SearchActivity.this)){
    		PermissionGuide.show(SearchActivity.this);
        }
    	
		// A "searchText" extra starts a lookup at once, through the same steps as searchByText.
		String voiceText = getIntent().getStringExtra("searchText");
		if (voiceText != null) {
			this.searchInput.setText(voiceText);
			this.searchInput.setSelection(voiceText.length());
			InputMethodManager imm = (InputMethodManager) this.searchInput.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
			}
			
			if (!"".equals(this.searchInput.getText().toString())) {
				searchNumber();
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_input_null_hint), Toast.LENGTH_SHORT).show();
			}
		}
		
        Uri callLogUri = SimUtils.getCallLogUri();
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public void onQueryComplete(ArrayList<CallLogBean> recentList) {
                if (recentList != null && recentList.size() > 0) {
                    synchronized (contactList) {
                        contactList.addAll(recentList);
                    }
                }
            }
        };
        // Call-log rows from SimUtils' URI, newest first by date, with a null projection. Only
        // non-empty results are added to the shared pool.
        new CallLogQueryTask(getContentResolver(), queryCallback).startQuery(0, null, callLogUri, null, null, null, "date DESC");
		
		loadContacts();
		// Shows stored search history as the first content of the screen, unless the async load
		// returns nothing.
		loadRecentCalls();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Voice input was started with this request code in onClick; any other code is ignored.
		case 10002:
			if (resultCode == Activity.RESULT_OK && intent != null) {
				ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if (matches != null && matches.size() > 0) {
					// Only the best recognition match is used, its separators stripped as the
					// text watcher does, then reduced to its number. A null result is ignored by
					// searchByText.
					String voiceText = NumberUtils.extractNumber(matches.get(0).replaceAll("[ \\(\\)-]+", ""));
					searchByText(voiceText);
					if (LogUtils.debuggable) {
						LogUtils.logError("dbg", "voiceText: " + voiceText);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.btn_expand_keypad:
			if (this.keypadContainer.getVisibility() == View.GONE) {
				this.keypadContainer.setVisibility(View.VISIBLE);
			} else {
				this.keypadContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_country_code:
			// The dialog is created on the first tap and reused afterwards. Its adapter and click
			// handler share the same countryCodes list, so the index check guards the lookup by
			// position.
			if (countryDialog == null || countryCodes == null) {
				countryCodes = AppUtils.getCountryCodes(SearchActivity.this);
				CountryCodeAdapter adapter = new CountryCodeAdapter(SearchActivity.this, countryCodes);
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this).setTitle(R.string.country_code).setAdapter(adapter,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (LogUtils.debuggable) {
							LogUtils.logError("dbg", "which: " + which);
						}
						if (which < countryCodes.size()) {
							CountryCode countryCode = countryCodes.get(which);
							countryCodeText.setText(countryCode.getCountry_name());
							countryCodeText.append("(+" + countryCode.country_code + ")");
							
							SearchActivity.this.countryCode = countryCode.country_code;
							
							// The pick becomes the saved default only when no default exists. A
							// null default is replaced, but an empty string is left as is, even
							// though searchNumber treats both as missing.
							String defaultCountry = CountryUtils.getCountryInfo(SearchActivity.this).getCountry_code();
	    					if (defaultCountry == null) {
	    						CountryUtils.saveCountry(countryCode);
							}
	    					
						}
						
					}
				});
				countryDialog = builder.create();
			}
			countryDialog.show();
			break;
		case R.id.btn_voice_input:
			AppUtils.startVoiceInput(SearchActivity.this, 10002);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event closes with the slide animation; key repeats from
		// holding the key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search_layout);
		
		this.backButton = findViewById(R.id.btn_back);
		this.searchInput = findViewById(R.id.search_input_prefix);
		ImageView expandButton = findViewById(R.id.btn_expand_keypad);
		this.keypadContainer = findViewById(R.id.keypad_container);
		TextView searchLabel = findViewById(R.id.search_label);
		this.countryCodeText = findViewById(R.id.btn_country_code);
		this.resultList = findViewById(R.id.list_search_result);
		this.hintText = findViewById(R.id.txt_hint);
		this.emptyText = findViewById(R.id.txt_empty);
		this.progressBar = findViewById(R.id.progress);
		
		ImageView voiceButton = findViewById(R.id.btn_voice_input);
		
		Typeface mTypeface = AppFonts.robotoRegular();
		this.searchInput.setTypeface(mTypeface);
		searchLabel.setTypeface(mTypeface);
		this.countryCodeText.setTypeface(mTypeface);
		this.hintText.setTypeface(mTypeface);
		this.emptyText.setTypeface(mTypeface);
		
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(RecyclerView.VERTICAL);
		this.resultList.setLayoutManager(manager);
		// Fixed size is declared because list content changes should not alter the RecyclerView's
		// own dimensions.
		this.resultList.setHasFixedSize(true);
		
		this.resultAdapter = new SearchCallLogAdapter(this);
		this.resultList.setAdapter(this.resultAdapter);
		this.resultAdapter.setOnAvatarClickListener(new SearchCallLogAdapter.OnAvatarClickListener() {

			@Override
			public void onAvatarClick(View view, RoundImageView imageView, CallLogBean item) {
				// Rows produced by local matching (they carry match info) or of layout type 12121
				// run an online lookup of their number. Any other row, such as a saved lookup
				// result, opens NumberDetailsActivity with the whole bean.
				if (item.phoneNumberMatchInfo != null || item.nameMatchInfo != null || item.getLayoutType() == 12121) {
					if (item.getNumber() != null) {
						searchInput.setText(item.getNumber());
						searchInput.setSelection(item.getNumber().length());

						searchNumber();

						// 隐藏输入法
						InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
					}
				} else {
					Intent details = new Intent(SearchActivity.this, NumberDetailsActivity.class);
					details.putExtra("NumberDetails", item);
					startActivity(details);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
		
		this.searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (LogUtils.debuggable) {
					LogUtils.logError("dbg", "CharSequence: " + s);
				}

				// Spaces, parentheses and hyphens are removed before matching; e.g. "(555)
				// 123-4567" becomes "5551234567". Input made only of those characters counts as
				// empty.
				String input = s.toString().replaceAll("[ \\(\\)-]+", "");
				if (input == null || "".equals(input)) {
					// 恢复搜索历史
					if (lastSearchResults != null && lastSearchResults.size() > 0) {
						showResults(lastSearchResults);
					} else {
						// The adapter is cleared only when the hint was hidden, so repeated empty
						// edits do not redo the clear.
						if (hintText.getVisibility() == View.GONE) {
							hintText.setVisibility(View.VISIBLE);
							
							resultAdapter.setData(new ArrayList<CallLogBean>(), true);
							resultAdapter.refresh();
						}
					}
				} else {
					if (searchFilter != null) {
						searchFilter.filter(input);
					}
					if (hintText.getVisibility() == View.VISIBLE) {
						hintText.setVisibility(View.GONE);
					}
					
					if (emptyText.getVisibility() == View.VISIBLE) {
						emptyText.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled here; returning false for other
				// actions leaves them to the default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					if (!"".equals(searchInput.getText().toString())) {
						searchNumber();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_input_null_hint), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});

		this.countryCodeText.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		
		this.resultAdapter.setOnItemClickListener(new SearchCallLogAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, CallLogBean item) {
				// Drops the in-memory history so that later empty input shows the hint instead of
				// old entries. The stored history is cleared even when nothing was loaded.
				if (lastSearchResults != null) {
					lastSearchResults.clear();
					lastSearchResults = null;
					
					resultAdapter.setData(new ArrayList<CallLogBean>(), true);
					resultAdapter.refresh();
					
					hintText.setVisibility(View.VISIBLE);
				}
				SearchHistoryManager.clearHistory();
			}
		});
	}
	
	/**
	 * Loads history asynchronously; the callback both stores it for later empty-input restores and
	 * displays it at once.
	 */
	public void loadRecentCalls() {
		SearchHistoryManager.loadHistory(new CallLogsListener() {
			@Override
			public void onCallLogsLoaded(ArrayList<CallLogBean> logs) {
				lastSearchResults = logs;
				showResults(logs);
			}
		});
	}
}
