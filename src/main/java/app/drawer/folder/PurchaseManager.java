/*
 * Drives the in-app purchase of a single product: it connects to the Play Store billing service,
 * launches the purchase flow, checks the purchases that come back and reports a status to App. The
 * billing client created in startConnection is shared by every other method, so connecting must
 * come first. When the client is not ready, work is deferred by passing a setup listener to
 * startConnection. Purchases go through processPurchases, which either checks an order ID against
 * a stored verifier or sends the receipt to a remote validation endpoint built in
 * validatePurchase. The local outcomes end in showBillingError.
 */
package app.drawer.folder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Ref.ObjectRef;
import okhttp3.OkHttpClient;

import projekt.launcher.App;
import projekt.launcher.R;

public final class PurchaseManager implements PurchasesUpdatedListener {

  /**
   * Replaced with a new PlayBillingClient on every startConnection call. The other methods use it
   * without a null check, so startConnection must have run first.
   */
  public BillingClient billingClient;
  public final Context context;
  public Activity activity;
  /**
   * Optional observer. onPurchasesUpdated forwards every response code to it after its own
   * handling, including codes it ignores.
   */
  public PurchasesUpdatedListener listener;

  public PurchaseManager(Context context) {
    this.context = context;
  }

  /**
   * Stores the ComponentListener as the PurchasesUpdatedListener; a later call replaces the
   * earlier listener.
   */
  public final void registerListener(ComponentListener listener) {
    this.listener = listener;
  }

  /**
   * Ends the connection only when the client reports ready, so a second call does nothing.
   */
  public final void disconnect() {
    if (billingClient.isReady()) billingClient.endConnection();
  }

  /**
   * Code 0 is handled as success and code 1 as a cancel. The listed error codes show a toast with
   * the code formatted in and leave the connection open.
   */
  @Override public void onPurchasesUpdated(final int responseCode, List<PurchaseInfo> purchases) {
    switch (responseCode) {
      case 0:
        processPurchases(purchases);
        disconnect();
        // disconnect runs just before, so refreshPurchases normally finds the client not ready and
        // reconnects through startConnection. About 500 ms after a successful buy, it rereads the
        // owned purchases via processPurchases(null).
        new Handler().postDelayed(this::refreshPurchases, 500);
        break;
      case 1:
        Toast.makeText(context, R.string.iap_cancelled, Toast.LENGTH_LONG).show();
        disconnect();
        break;
      case -2:
      case -1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
        final String error = context.getString(R.string.iap_error);
        Toast.makeText(context, String.format(error, responseCode), Toast.LENGTH_LONG).show();
        break;
      default:
        break;  // unknown, do nothing
    }
    // Runs for every code, including unknown ones.
    if (listener != null) listener.onPurchasesUpdated(responseCode, purchases);
  }

  public final void launchPurchaseFlow(Activity activity) {
    this.activity = activity;
    if (billingClient.isReady()) {
      // Only one product is queried, as an in-app item. The details arrive asynchronously in
      // PurchaseQueryCallback, together with this manager and the activity.
      List<String> skuList = Collections.singletonList("supreme");
      SkuParams params = new SkuParams();
      params.skuType = "inapp";
      params.skusList = new ArrayList<>(skuList);
      billingClient.querySkuDetailsAsync(params, new PurchaseQueryCallback(this, activity));
    } else {
      // When the client is not connected, the request is passed to startConnection, with
      // LaunchPurchaseRunnable as the setup listener.
      startConnection(new LaunchPurchaseRunnable(this, activity));
    }
  }

  /**
   * Reports setup through listener.onSetupFinished. It reports 0 when already connected, 5 when
   * the client is connecting or closed, and 3 when the service cannot be bound. After a successful
   * bind, the result is left to BillingServiceConnection.
   */
  public final void startConnection(BillingConnectionListener listener) {
    if (context == null) {
      throw new IllegalArgumentException("Please provide a valid Context.");
    }
    // A fresh client is built on each call, so the clientState of any earlier client is left
    // behind.
    billingClient = new PlayBillingClient(context, this);
    if (!billingClient.isReady()) {
      PlayBillingClient client = (PlayBillingClient) billingClient;
      if (client.isReady()) {
        BillingUtils.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
        listener.onSetupFinished(0);
        return;
      }
      String warning;
      // clientState 1 marks a connection in progress and 3 a closed client. Both refuse a new
      // attempt and report 5.
      if (client.clientState == 1) {
        warning = "Client is already in the process of connecting to billing service.";
      } else if (client.clientState == 3) {
        warning = "Client was already closed and can't be reused. Please create another instance.";
      } else {
        // Binds the Play Store billing service directly.
        client.clientState = 1;
        PurchasesBroadcastManager broadcastManager = client.broadcastManager;
        PurchasesBroadcastManager.Receiver receiver = broadcastManager.receiver;
        Context receiverContext = broadcastManager.context;
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // The registered flag keeps the purchases-updated receiver from being registered twice on
        // the same broadcast manager.
        if (!receiver.registered) {
          receiverContext.registerReceiver(receiver, filter);
          receiver.registered = true;
        }
        BillingUtils.logVerbose("BillingClient", "Starting in-app billing setup.");
        // The service connection holds the listener so that the result can be reported once the
        // service connects.
        client.serviceConnection = client.new BillingServiceConnection(listener);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the store package limits the query to that package's services.
        // The first match is then made explicit, because bindService needs an explicit component.
        intent.setPackage("com.android.vending");
        List<ResolveInfo> services =
            client.applicationContext.getPackageManager().queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
          ResolveInfo info = services.get(0);
          ServiceInfo serviceInfo = info.serviceInfo;
          if (serviceInfo != null) {
            String packageName = serviceInfo.packageName;
            String className = info.serviceInfo.name;
            String problem;
            // Binding is tried only if the resolved service belongs to the store package and has a
            // class name; otherwise a warning is logged.
            if ("com.android.vending".equals(packageName) && className != null) {
              ComponentName component = new ComponentName(packageName, className);
              Intent explicitIntent = new Intent(intent);
              explicitIntent.setComponent(component);
              explicitIntent.putExtra("libraryVersion", "1.2");
              if (client.applicationContext.bindService(explicitIntent, client.serviceConnection,
                  Context.BIND_AUTO_CREATE)) {
                BillingUtils.logVerbose("BillingClient", "Service was bonded successfully.");
                return;
              }
              problem = "Connection to Billing service is blocked.";
            } else {
              problem = "The device doesn't have valid Play Store.";
            }
            BillingUtils.logWarn("BillingClient", problem);
          }
        }
        // Every failure path, including an empty service query or a missing serviceInfo, resets
        // the state to 0 so a later call can retry, and reports 3.
        client.clientState = 0;
        BillingUtils.logVerbose("BillingClient", "Billing service unavailable on device.");
        listener.onSetupFinished(3);
        return;
      }
      BillingUtils.logWarn("BillingClient", warning);
      listener.onSetupFinished(5);
    }
  }

  /**
   * There are two entry points: a list from a purchase update, or null to read the client's cached
   * purchases. Only the first purchase whose productId matches the resolved product name is acted
   * on. If none matches, status 3 is reported.
   */
  public final void processPurchases(List<PurchaseInfo> purchases) {
    boolean isPaymentAccepted = false;
    if (purchases != null) {
      for (final PurchaseInfo purchase : purchases) {
        final String sku = StringResolver.resolve("tvqsfnf");
        if (TextUtils.equals(sku, purchase.json.optString("productId"))) {
          final String verifier = App.getSuperPreferences()
              .getString("token_passed", "$2y$13$$A.uuKxrRhmniWUcCTuthzO6vV9cJB7y9bFRp9J.Kr6pt0LUwrojz2");
          // The order ID is checked against the verifier stored in preferences. A match reports
          // status 4 at once, and anything else goes to remote validation. Either way the method
          // returns before the status 3 report.
          isPaymentAccepted = CipherUtil.verifier().verify(purchase.getOrderId().toCharArray(),
              verifier.toCharArray()).verified;
          if (isPaymentAccepted) {
            showBillingError(PaymentConstants.PAYMENT_STATUS[4]);
          } else {
            validatePurchase(purchase);
          }
          return;
        }
      }
    } else {
      final String skuType = StringResolver.resolve("jobqq");
      PlayBillingClient client = (PlayBillingClient) billingClient;
      PurchaseInfo.PurchasesResult result;
      // An unready client yields code -1 and an empty type yields code 5, both with no purchases.
      if (!client.isReady()) {
        result = new PurchaseInfo.PurchasesResult(-1, null);
      } else if (TextUtils.isEmpty(skuType)) {
        BillingUtils.logWarn("BillingClient", "Please provide a valid SKU type.");
        result = new PurchaseInfo.PurchasesResult(5, null);
      } else {
        result = client.queryPurchases(skuType, false);
      }
      // ObjectRef gives PurchaseResultCallback a shared slot that it can fill from the history
      // query.
      ObjectRef<List<PurchaseInfo>> query = new ObjectRef<>();
      query.element = result.purchases;
      // When there are no cached purchases, the purchase history is queried in the background
      // instead.
      if (query.element == null || query.element.isEmpty()) {
        final String historyType = StringResolver.resolve("jobqq");
        PurchaseResultCallback callback = new PurchaseResultCallback(query);
        PlayBillingClient historyClient = (PlayBillingClient) billingClient;
        if (!historyClient.isReady()) {
          callback.onPurchaseHistoryResponse(-1, null);
        } else {
          PurchaseHistoryTask task = new PurchaseHistoryTask(historyClient, historyType, callback);
          // The executor is created once per client, sized to the core count, and reused for later
          // tasks.
          if (historyClient.executorService == null) {
            historyClient.executorService = Executors.newFixedThreadPool(BillingUtils.NUMBER_OF_CORES);
          }
          historyClient.executorService.submit(task);
        }
      }
      // The same matching rules as the list path above are applied to whatever list query.element
      // holds.
      if (query.element != null) {
        for (final PurchaseInfo purchase : query.element) {
          final String sku = StringResolver.resolve("tvqsfnf");
          if (TextUtils.equals(sku, purchase.json.optString("productId"))) {
            final String token = App.getSuperPreferences()
                .getString("token_passed",
                    "$2y$13$A.uuKxrRhmniWUcCTuthzO6vV9cJB7y9bFRp9J.Kr6pt0LUwrojz2");
            isPaymentAccepted = CipherUtil.verifier().verify(purchase.getOrderId().toCharArray(),
                token.toCharArray()).verified;
            if (isPaymentAccepted) {
              showBillingError(PaymentConstants.PAYMENT_STATUS[4]);
            } else {
              validatePurchase(purchase);
            }
            return;
          }
        }
      }
    }
    // Reached when no purchase matched, including when the list is null or empty.
    showBillingError(PaymentConstants.PAYMENT_STATUS[3]);
  }

  /**
   * Reads purchases directly when connected. Otherwise RefreshOnConnectRunnable is handed to
   * startConnection as the setup listener.
   */
  public final void refreshPurchases() {
    if (billingClient.isReady()) {
      processPurchases(null);
      disconnect();
    } else {
      startConnection(new RefreshOnConnectRunnable(this));
    }
  }

  /**
   * This is the single reporting point for the PAYMENT_STATUS entries chosen in processPurchases.
   * StringResolver.resolveStatus turns the code into a check value, the value is stored on App,
   * and then App.updateKeyService runs.
   */
  public final void showBillingError(int errorCode) {
    final int errorCheckValue = StringResolver.resolveStatus(context, Integer.valueOf(errorCode));
    App app = App.get();
    app.updateCheckValue(errorCheckValue);
    app.updateKeyService();
  }

  public final void validatePurchase(PurchaseInfo purchase) {
    final ValidationRequest request = new ValidationRequest();
    final String receipt = purchase.receipt;
    // A null receipt or signature is sent as JSON null rather than left out, so the request always
    // carries both keys.
    request.add("receipt", receipt == null ? JsonNull.INSTANCE : new JsonPrimitive((Object) receipt));
    final String signature = purchase.signature;
    request.add("signature", signature == null ? JsonNull.INSTANCE : new JsonPrimitive((Object) signature));
    // Builds the validation API client by hand.
    final RetrofitPlatform platform = RetrofitPlatform.PLATFORM;
    final List converterFactories = new ArrayList<>();
    final ArrayList callAdapterFactories = new ArrayList<>();
    // The base URL comes from preferences, with a built-in fallback.
    final String validationUrl = App.getSuperPreferences()
        .getString("validation_base_url", "https://api.validation.example");
    RetrofitUtils.checkNotNull(validationUrl, "baseUrl == null");
    final HttpUrl baseUrl = HttpUrl.get(validationUrl);
    RetrofitUtils.checkNotNull(baseUrl, "baseUrl == null");
    final List<String> pathSegments = baseUrl.pathSegments;
    // OkHttp gives a URL that ends in a slash an empty last path segment. For example, host/api/
    // splits into api and an empty segment and passes, while host/api splits into only api and
    // throws.
    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
      throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
    }
    final Gson gson = new Gson();
    final JsonConverterFactory converterFactory = new JsonConverterFactory(gson);
    RetrofitUtils.checkNotNull(converterFactory, "factory == null");
    converterFactories.add(converterFactory);
    final OkHttpClient callFactory = new OkHttpClient();
    final Executor callbackExecutor = platform.defaultCallbackExecutor();
    // Custom adapter factories, of which there are none here, come before the platform defaults,
    // which are bound to the callback executor.
    final List adapterFactories = new ArrayList<>(callAdapterFactories);
    adapterFactories.addAll(platform.defaultCallAdapterFactories(callbackExecutor));
    // The capacity covers the platform defaults, the Gson factory and BuiltInConverters. For
    // example, 1 + 1 + 1 = 3 when the platform has one default.
    final int converterCount = platform.defaultConverterFactoriesSize() + converterFactories.size() + 1;
    final List allConverters = new ArrayList<>(converterCount);
    // BuiltInConverters goes first so it is consulted before Gson, and the platform defaults go
    // last.
    allConverters.add(new BuiltInConverters());
    allConverters.addAll(converterFactories);
    allConverters.addAll(platform.defaultConverterFactories());
    final Retrofit retrofit = new Retrofit(callFactory, baseUrl,
        Collections.unmodifiableList(allConverters), Collections.unmodifiableList(adapterFactories),
        callbackExecutor, false);
    // Checks that ValidationService is a usable interface before a proxy is built for it.
    RetrofitUtils.validateServiceInterface(ValidationService.class);
    // Runs only with eager validation and then preloads every non-default method; this instance is
    // built with that flag set to false.
    if (retrofit.validateEagerly) {
      final RetrofitPlatform eagerPlatform = RetrofitPlatform.PLATFORM;
      for (Method method : ValidationService.class.getDeclaredMethods()) {
        if (!eagerPlatform.isDefaultMethod(method)) {
          retrofit.loadServiceMethod(method);
        }
      }
    }
    // ServiceProxyHandler handles each call on the proxy and turns the interface method into an
    // HTTP call.
    final ValidationService service = (ValidationService) Proxy.newProxyInstance(
        ValidationService.class.getClassLoader(), new Class[]{ValidationService.class},
        new ServiceProxyHandler(retrofit, ValidationService.class));
    final ApiCall<ValidationResponse> call = service.validateReceipt(request);
    // The request runs asynchronously, and PurchaseCallback receives the result together with this
    // manager and the purchase.
    call.enqueue(new PurchaseCallback(this, purchase));
  }

  /**
   * A single JSON POST. The leading slash makes the path resolve from the host root, so any path
   * in the configured base URL is not kept.
   */
  private interface ValidationService {
    @Headers("Content-Type: application/json")
    @POST("/v1/launcher/validate")
    ApiCall<ValidationResponse> validateReceipt(@Body ValidationRequest request);
  }

  /**
   * The response body is parsed through the Gson converter registered above, and code holds the
   * server's numeric result.
   */
  final class ValidationResponse {
    public int code;

    public final int getCode() {
      return code;
    }
  }
}
