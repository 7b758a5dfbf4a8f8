/*
 * Shows the user's loyalty card: holder name, card number, balance, a QR code image and a list of
 * card transactions. Each resume starts a server-side update job, or reuses a stored one, then
 * polls that job in the background every two seconds while the server answers JOB_IN_PROCESS. A
 * successful status goes to refreshCardAccountData, which sorts, merges and filters the
 * transactions before the list shows them. The job id is kept in Settings and cleared at start, on
 * success and on each final error, so a stored id means polling is still pending. Background
 * results come back on the UI thread, which handles dialogs and the progress indicator.
 */
package ru.quarorel.dpsorder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.AdapterCardTransactions;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.LoyaltyCardTransaction;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@OptionsMenu(R.menu.card_info)
@EActivity (R.layout.activity_my_card)
public class ActivityMyCard extends BaseDPSOrderActivity{

    @OptionsMenuItem(R.id.card_info) MenuItem menuCardInfo;
    @ViewById TextView surname;
    @ViewById TextView name;
    @ViewById TextView bonusCard;
    @ViewById TextView bonus_balance;
    @ViewById LinearLayout balance_layout;
    @ViewById ImageView qr_code;
    @ViewById LinearLayout transactionsLayout;
    @ViewById RelativeLayout transaction_header;
    @ViewById RelativeLayout parent;
    @ViewById ImageView expand_button;
    @ViewById ListView transactionsList;
    Animation shrinkListAnimation;
    Animation growListAnimation;
    boolean isExpanded = false;

    private boolean updateInProcess = false;

    // Reason codes matched against the reason string of server responses in
    // onGetJobIdForUpdateCard and onSendJobID.
    private final static String NOT_BINDED_ACCOUNT = "NOT_BINDED_ACCOUNT";
    private final static String BINDING_REJECTED = "BINDING_REJECTED";
    private final static String BINDING_IN_PROGRESS = "BINDING_IN_PROGRESS";
    private final static String WRONG_API_KEY = "WRONG_API_KEY";
    private final static String NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";
    private final static String CARD_SERVICE_ERROR = "CARD_SERVICE_ERROR";
    private final static String JOB_IN_PROCESS = "JOB_IN_PROCESS";
    private final static String JOB_NOT_FOUND ="JOB_NOT_FOUND";


    // Delay in milliseconds before each sendJobID poll runs, so a job answering JOB_IN_PROCESS is
    // checked again about every two seconds.
    private static final int DELAY = 2 * 1000;

    @SuppressWarnings("ConstantConditions")
    @AfterViews
    void initActivity() {
        if (getSupportActionBar()!= null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        // Clears any stored job id so the first updateCardAccount call from onResume asks for a
        // new job instead of polling an old one.
        Settings.setJobIdCardUpdate(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        growListAnimation = AnimationUtils.loadAnimation(this, R.anim.grow);
        shrinkListAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink);

        Account account = Settings.getAccount();
        if (account!=null) {
            if (account.bonus_account==null){
                name.setText(account.first_name);
                surname.setText(account.last_name);
            } else if (account.bonus_account.isEmpty()) {
                name.setText(account.first_name);
                surname.setText(account.last_name);
            } else {
                // The holder name is split on single spaces: the first token is shown as the
                // surname and the second as the name. For example "Ivanov Ivan" gives surname
                // "Ivanov" and name "Ivan". A single token sets only the name, and a name made
                // only of spaces gives no tokens, so the account's own first and last names are
                // used.
                String[] split = account.bonus_account.get(0).holder_name.split(" ");
                if (split.length >= 2) {
                    name.setText(split[1]);
                    surname.setText(split[0]);
                    setBonusCardNumber(account.bonus_account.get(0).card_number);
                } else if (split.length == 1) {
                    name.setText(split[0]);
                    setBonusCardNumber(account.bonus_account.get(0).card_number);
                } else {
                    name.setText(account.first_name);
                    surname.setText(account.last_name);
                }
            }
        }

        // The balance block is hidden while the list is scrolling or flinging and shown again once
        // scrolling is idle.
        transactionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    balance_layout.setVisibility(View.VISIBLE);
                } else {
                    balance_layout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Shows the card data cached by RequestManager straight away. If nothing is cached,
        // refreshCardAccountData does nothing and the fields keep their layout text until a poll
        // succeeds.
        refreshCardAccountData(RequestManager.getInstance().getCachedCardAccount());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the QR code and starts a new card update. The progress indicator
        // shown here is hidden by the result handlers.
        trackPage(AnalyticsPages.MY_CARD_PAGE);
        Utils.showProgress(this);
        refreshQRCode();
        updateCardAccount();
    }

    private void refreshQRCode() {
        int screenWidth = getScreenWidth(this);
        int screenHeight = getScreenHeight(this);

        // The square side is 60% of the screen width, capped at half the height. For example, on
        // 1080x1920 this gives min(648, 960) = 648 pixels.
        int side = (int) Math.round(Math.min(screenWidth*0.6, (screenHeight/2.0)));
        if (BuildConfig.HIDE_QR_CODE){
            qr_code.setVisibility(View.GONE);
        } else {
            qr_code.setVisibility(View.VISIBLE);
            // Memory and disk caching are both turned off, so the QR image is fetched again on
            // every resume. The placeholder also stands in when the load fails.
            Glide.with(this)
                .load("https://shop.example/api/v1/account/get_qr_code/?api_key=" + Settings.getApiKey())
                .placeholder(R.drawable.no_image)
                .override(side,side)
                .error(R.drawable.no_image)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(qr_code);

            // The view itself is sized to the same square so the layout matches the side the image
            // was loaded at.
            ViewGroup.LayoutParams params = qr_code.getLayoutParams();
            params.height = side;
            params.width = side;
            qr_code.setLayoutParams(params);
        }
    }

    @ItemClick(R.id.transactionsList)
    void clickTransaction(){
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MY_CARD_TRANSACTION_CLICK);
    }

    @Click(R.id.transaction_header)
    void changeStateTransactions(){
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MY_CARD_TRANSACTIONS_LIST_CLICK);
        // The up arrow is shown while the list is collapsed and the down arrow while it is
        // expanded. isExpanded starts false, so the first tap shows the list.
        Drawable expand = getResources().getDrawable(R.drawable.ic_card_history_up);
        Drawable collapse = getResources().getDrawable(R.drawable.ic_card_history_down);
        if (isExpanded) {
            expand_button.setBackground(expand);
            transactionsList.setVisibility(View.GONE);
            isExpanded = false;
        }
        else {
            expand_button.setBackground(collapse);
            transactionsList.setVisibility(View.VISIBLE);
            isExpanded = true;
        }
    }

    @Click(R.id.qr_code)
    void showQRCodeActivity(){
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MY_CARD_QR_CODE_CLICK);
        ActivityQrCode_.intent(this).start();
    }

    /**
     * Обновление данных карты в фоне
     */
    @Background
    void updateCardAccount() {
        // An empty stored id means no job is pending, so a new job is requested and its response
        // goes to onGetJobIdForUpdateCard. Otherwise the stored job is polled.
        final String jobId = Settings.getJobIdCardUpdate();
        if (TextUtils.isEmpty(jobId)) {
            onGetJobIdForUpdateCard(RequestManager.getInstance().updateCardRequest());
        } else {
            // updateInProcess is true only after a poll answered JOB_IN_PROCESS, so another poll
            // chain may still be running. The flag is cleared, and after 3 s a poll starts only if
            // no new JOB_IN_PROCESS answer has set it again. This keeps a second chain from
            // starting while the first is still alive.
            if (updateInProcess) {
                // Если отправка идентификатора уже не первая:
                // ...то устанавливает updateInProcess переменной значение false, запускает новый поток,
                // ...задерживает его (Thread.sleep(3000)) и в этом потоке вызывает метод отправки
                // ...идентификатора, если updateInProcess == false
                updateInProcess = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            if (!updateInProcess) {
                                sendJobID(jobId);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                // иначе...
                sendJobID(jobId);
            }
        }
    }

    @UiThread
    void onGetJobIdForUpdateCard(ServerJobIdRequest serverJobIdRequest){
        // A null response is handled as a network failure in the else branch below.
        if (serverJobIdRequest != null) {
            if (serverJobIdRequest.success) {
                // на вход пришел true
                Settings.setJobIdCardUpdate(serverJobIdRequest.job_id);
                sendJobID(serverJobIdRequest.job_id);
            } else {
                // на вход пришел false
                Utils.hideProgress();
                // WRONG_API_KEY and any unknown reason both show the generic card service error.
                switch (serverJobIdRequest.reason) {
                    case NOT_BINDED_ACCOUNT:
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_binded_account), null);
                        break;
                    case BINDING_REJECTED:
                        Utils.showCardRegistrationDialog(this, getString(R.string.binding_rejected), null);
                        break;
                    case BINDING_IN_PROGRESS:
                        Utils.showCardRegistrationDialog(this, getString(R.string.binding_in_progress), null);
                        break;
                    case WRONG_API_KEY:
                    default:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        break;
                }
            }
        } else {
            Utils.hideProgress();
            // The positive button closes the screen, while the negative one reruns onResume, which
            // repeats the QR load and the whole update.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE){
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE){
                        onResume();
                    }
                }
            });
        }
    }

    /**
     * Запрашивает статус задачи обновления данных карты
     *
     * @param jobId Идентификатор задачи обновления
     */
    @Background(delay = DELAY)
    void sendJobID(String jobId) {
        // Runs on a background thread DELAY ms after the call. The response is passed with the
        // same job id so a JOB_IN_PROCESS answer can poll that job again.
        onSendJobID(RequestManager.getInstance().updateCardStatus(jobId), jobId);
    }

    @UiThread
    void onSendJobID(CardAccount cardAccount, final String jobId) {
        // The progress indicator is hidden for every answer, including a null one. A null answer
        // ends the polling but leaves the job id stored, so the next updateCardAccount polls the
        // same job again.
        Utils.hideProgress();
        if (cardAccount != null) {
            //получили ответ от сервера
            if (cardAccount.success) {
                //если success = true
                Utils.dismissDialogs();
                // Clearing the id on success makes the next resume request a fresh job.
                Settings.setJobIdCardUpdate(null);
                Utils.resetCountCardUpdateCall();
                refreshCardAccountData(cardAccount);
            } else {
                //если success = false получаем код ошибки и печатаем
                // пока не будет success = true или выход с ошибами из switch
                switch (cardAccount.reason) {
                    // The dialog stays up and the same job is polled again after DELAY. This
                    // repeats for as long as the server keeps answering JOB_IN_PROCESS.
                    case JOB_IN_PROCESS:
                        Utils.showProgressCardUpdateDialog(this, getString(R.string.update_card_data), null);
                        updateInProcess = true;
                        sendJobID(jobId);
                        break;
                    // Each remaining reason is final. It shows a message and clears the stored id
                    // so the next update starts a new job.
                    case JOB_NOT_FOUND:
                        Utils.resetCountCardUpdateCall();
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        Settings.setJobIdCardUpdate(null);
                        break;
                    case NOT_BINDED_ACCOUNT:
                        Utils.resetCountCardUpdateCall();
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_binded_account), null);
                        Settings.setJobIdCardUpdate(null);
                        break;
                    case NOT_ENOUGH_PARAMS:
                        Utils.resetCountCardUpdateCall();
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
                        Settings.setJobIdCardUpdate(null);
                        break;
                    case WRONG_API_KEY:
                    case CARD_SERVICE_ERROR:
                    default:
                        Utils.resetCountCardUpdateCall();
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        Settings.setJobIdCardUpdate(null);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (menuCardInfo != null) {
            // The card info item is visible only when cached app settings carry non-empty bonus
            // program text.
            menuCardInfo.setVisible(appSettings != null && !TextUtils.isEmpty(appSettings.getBonusProgramText()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Метод для отображения и обновления информации по карте
     */
    private void refreshCardAccountData(@Nullable CardAccount cardAccount) {
        if (cardAccount != null) {
            setBonusCardNumber(cardAccount.card_number);
            setBonusCardBalance(cardAccount.balance);
            showTransaction(cardAccount.transactions);
        }
    }

    private void setBonusCardNumber(@Nullable Integer cardNumber) {
        if (cardNumber != null) {
            bonusCard.setText(getResources().getString(R.string.bonus_card_number, cardNumber));
        }
    }

    private void setBonusCardBalance(@Nullable Integer balance) {
        if (balance != null) {
            // The balance arrives in hundredths and is divided by 100 before formatting, so 12345
            // becomes 123.45. A missing balance shows "0".
            bonus_balance.setText(Utils.doubleToFormattedString(balance / 100.0));
        } else {
            bonus_balance.setText("0");
        }
    }

    private void showTransaction(@Nullable List<LoyaltyCardTransaction> transactions) {
        if (transactions != null) {
            // Sorts newest check_date first. On equal dates the higher kind comes first, so a kind
            // 3 entry comes before a kind 2 entry of the same date, and mergeTransactions meets
            // the kind 3 entry first.
            Collections.sort(transactions, new Comparator<LoyaltyCardTransaction>() {
                @Override
                public int compare(LoyaltyCardTransaction o1, LoyaltyCardTransaction o2) {
                    int compare = o2.check_date.compareTo(o1.check_date);
                    if (compare == 0) {
                        return o2.kind - o1.kind;
                    }
                    return compare;
                }
            });

            AdapterCardTransactions transactionAdapter = new AdapterCardTransactions(getApplicationContext());
            AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
            // After merging, kind 1 entries are dropped. An entry is kept if its bonus is
            // non-zero, or, when the cached settings say bonus ruble points are 0, even with zero
            // bonus.
            for (LoyaltyCardTransaction tr : mergeTransactions(transactions)) {
                if (tr.kind != 1
                        && (tr.bonus != 0 || (appSettings != null && appSettings.getBonusRublePoints() == 0))) {
                    transactionAdapter.add(tr);
                }
            }
            transactionsList.setAdapter(transactionAdapter);
            Utils.hideProgress();
        }
    }

    // Builds the displayed list in sorted order. Each entry in the result is a source object
    // changed in place by prepareTransaction. A kind 2 and a kind 3 entry with the same check
    // number and equal check_date are folded into the entry added first. Any other transaction is
    // added on its own, including other entries of a check already present.
    private List<LoyaltyCardTransaction> mergeTransactions(List<LoyaltyCardTransaction> source) {
        List<LoyaltyCardTransaction> result = new ArrayList<>();
        for (LoyaltyCardTransaction transaction : source) {
            boolean exist = false;
            boolean merged = false;
            for (LoyaltyCardTransaction existTransaction : result) {
                // Check numbers are compared with == and dates with equals. Both must match for
                // entries to count as the same check.
                if (transaction.check_num == existTransaction.check_num
                        && transaction.check_date.equals(existTransaction.check_date)) {
                    //transaction exist, merge it
                    //noinspection ConstantConditions
                    if ((transaction.kind == 2 && existTransaction.kind == 3)
                            || (transaction.kind == 3 && existTransaction.kind == 2)) {
                        //kinds 2 and 3 of the same check are merged into one
                        result.set(result.indexOf(existTransaction),
                                prepareTransaction(transaction, existTransaction));
                        merged = true;
                        exist = true;
                        break;
                    }
                    exist = true;
                }
            }
            // merged is only set together with exist, so this adds every transaction that was not
            // folded into an earlier one.
            if (!exist || !merged) {
                //in case:
                // - when new transaction
                // - when transaction of the same check could not be merged
                //add it
                result.add(prepareTransaction(transaction));
            }
        }
        return result;
    }

    // For a transaction on its own, the amounts are added to the object itself.
    private LoyaltyCardTransaction prepareTransaction(LoyaltyCardTransaction source) {
        return prepareTransaction(source, source);
    }

    private LoyaltyCardTransaction prepareTransaction(LoyaltyCardTransaction source, LoyaltyCardTransaction destination) {
        // Adds the source amounts onto the destination. Kind 0 adds total_sum to bonus and
        // subtracts total_sum * course_point_kops / 100 from price: for example, 50 at 200 lowers
        // price by 100 and raises bonus by 50. Kind 2 adds total_sum to bonus, kind 3 adds it to
        // price, and any other kind leaves the destination unchanged.
        switch (source.kind) {
            case 0:
                destination.price += -source.total_sum * source.course_point_kops / 100.0;
                destination.bonus += source.total_sum;
                break;
            case 2:
                destination.bonus += source.total_sum;
                break;
            case 3:
                destination.price += source.total_sum;
                break;
        }
        return destination;
    }

    // Width and height come from the default display's metrics in pixels and are used only to size
    // the QR code.
    private static int getScreenWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics( metrics );
        return metrics.widthPixels;
    }

    private static int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics( metrics );
        return metrics.heightPixels;
    }

    @OptionsItem(R.id.card_info)
    void showCardInfoDialog(){
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (appSettings != null && !TextUtils.isEmpty(appSettings.getBonusProgramText())) {
            ActivityBonusCardInfo_.intent(this)
                    .message(appSettings.getBonusProgramText())
                    .start();
        } else {
            // Hides the item if the cached bonus text has since become empty or the settings are
            // gone.
            menuCardInfo.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like the back button, which closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the running flag kept by ActivityMain once this screen is destroyed.
        ActivityMain.setCardActivityAlreadyRun(false);
    }

}
