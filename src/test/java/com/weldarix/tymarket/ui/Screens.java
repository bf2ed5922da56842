/*
 * Test helpers that act on the app as a person would under Robolectric: they open screens through
 * AppHost.launch, type into and click views, pick tabs, and wait for alert dialogs and toasts.
 * Every wait polls AppHost.waitFor for up to 20000 ms and fails the test through assertTrue when
 * time runs out. ask goes around the screens: it registers a one-off ProtocolManager callback,
 * sends one request and blocks until the reply comes. saveAddress and placeOrder build on ask and
 * read the user id from OperationsManager, so they need a logged-in user, for example one set up
 * by logIn first. serverGone rewrites the shared TymarketConfig.SERVER_IP and does not restore it.
 */
package com.weldarix.tymarket.ui;

import static com.weldarix.tymarket.AppHost.launch;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.weldarix.tymarket.AppHost;
import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.protocol.model.rsp.ShippingAddressModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a person does on the screens of the account and order jobs. */
final class Screens {
    /**
     * Only static helpers, so no instances.
     */
    private Screens() {
    }

    static Activity open(Class<? extends Activity> screen) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * If the id is not on the screen, findViewById gives null, and the test fails with a
     * NullPointerException rather than an assertion message.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick returns true only when the view had an OnClickListener to call, so a view
        // with nothing attached fails the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the tab with this label on a tabbed screen. */
    static void tab(Activity a, String label) {
        // The cast means this works only on screens built as a TabActivity.
        TabWidget tabs = ((TabActivity) a).getTabHost().getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            // Each tab's label is read from its android.R.id.title view; an indicator without that
            // view gives null here and throws.
            if (label.equals(((TextView) tab.findViewById(android.R.id.title)).getText().toString())) {
                // The first tab whose label matches is tapped, and the search stops there.
                assertTrue(tab.performClick());
                return;
            }
        }
        // Reached only when no tab carries the label.
        throw new AssertionError("no tab " + label + " on " + a);
    }

    /** Waits for a shown alert dialog with the given title. */
    static AlertDialog dialogTitled(String title) {
        // String.valueOf turns a missing title into the text "null", so an untitled dialog simply
        // never matches instead of throwing.
        assertTrue("no dialog " + title, AppHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        }, 20000));
        // Reads the latest dialog again after the wait rather than keeping the one the condition
        // saw.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button and lets the app handle it. */
    static void press(AlertDialog dialog, int which) {
        // which is one of the DialogInterface.BUTTON_* constants; a dialog without that button
        // gives null here. Unlike click, the result of performClick is not checked.
        dialog.getButton(which).performClick();
        AppHost.settle(100);
    }

    static void waitToast(String message) {
        // The failure message carries the last toast actually shown, which helps when a different
        // text appeared.
        assertTrue("no toast " + message + ", last: " + ShadowToast.getTextOfLatestToast(),
                AppHost.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    /**
     * Same 20-second limit as the other waits, with a caller-chosen failure message.
     */
    static void waitFor(String what, java.util.function.BooleanSupplier done) {
        assertTrue(what, AppHost.waitFor(done, 20000));
    }

    /** Logs in on the login screen and closes its success dialog. */
    static void logIn(String account, String password) {
        Activity login = open(LoginActivity.class);
        type(login, R.id.user, account);
        type(login, R.id.password, password);
        click(login, R.id.login);
        // The expected title comes from the app's own string resource, so the check follows
        // whatever text the app shows. A refused login shows no such dialog, and the test fails
        // with "no dialog".
        press(dialogTitled(login.getString(R.string.loginsucceed)), DialogInterface.BUTTON_NEUTRAL);
    }

    /** A guest puts a product in the local cart, as the product page does. */
    static void addToLocalCart(String pid, String name, double price) {
        OperationsManager m = OperationsManager.getInstance();
        // LocalCartInfo is an inner class, so it must be created through an OperationsManager
        // instance.
        OperationsManager.LocalCartInfo info = m.new LocalCartInfo();
        info.productId = pid;
        info.productName = name;
        info.unitPrice = price;
        info.type = 1;
        info.sum = 1;
        info.attrid1 = "";
        info.attrid2 = "";
        info.attrname1 = "";
        info.attrname2 = "";
        info.attrvalue1 = "";
        info.attrvalue2 = "";
        info.path = "";
        // The helper fails the test if add2LocalCart reports no success.
        assertTrue(m.add2LocalCart(info));
    }

    /** Sends one request through the app's protocol layer and waits for its reply. */
    static BaseProtocolModel ask(int protocol, BaseProtocolModel request) {
        // A one-slot holder lets the anonymous callback hand back its result. A null slot means no
        // reply has come yet.
        final BaseProtocolModel[][] answer = new BaseProtocolModel[1][];
        IProtocolCallback callback = new IProtocolCallback() {
            public void refreshData(int id, int error, BaseProtocolModel[] models, int code) {
                // A null model array becomes an empty one, so the wait still ends, and the length
                // check below then fails with "no model".
                answer[0] = models == null ? new BaseProtocolModel[0] : models;
            }

            // Only refreshData matters here; image and push callbacks are ignored.
            public void refreshImage(int id, int error, BaseProtocolModel[] models, int code) {
            }

            public void notifyPush(int id, int error, BaseProtocolModel[] models, int code) {
            }
        };
        // The index returned by the registration ties this request to this callback, and the same
        // index is needed to unregister it.
        int index = ProtocolManager.getInstance().registerProtocolCallback(protocol, callback);
        ProtocolManager.getInstance().request(request, 0, index);
        waitFor("reply to " + protocol, () -> answer[0] != null);
        // Unregistered once the reply is in, so later requests on this protocol do not reach this
        // callback.
        ProtocolManager.getInstance().unRegisterProtocolCallback(protocol, callback, index);
        // Exactly one model must come back; its first element is the answer.
        assertTrue("no model for " + protocol, answer[0].length == 1);
        return answer[0][0];
    }

    /** The signed-in user orders one mouse to a new address and leaves it unpaid; returns the order id. */
    static String placeOrder() {
        // Needs a logged-in user; the id goes into both requests.
        String user = OperationsManager.getInstance().getUserId();
        ProtocolRequestModel requests = ProtocolRequestModel.getInstance();
        ShoppingCartProduct mouse = new ShoppingCartProduct();
        mouse.setPid("p07");
        mouse.setType(1);
        mouse.setSum(1);
        mouse.setAttr1("");
        mouse.setAttr2("");
        ProtocolRequestModel.ShoppingCartAdd add = requests.new ShoppingCartAdd();
        add.setUserid(user);
        add.setData(new ShoppingCartProduct[] {mouse});
        // The product must be in the server-side cart before the order is submitted, because
        // submission at 161 orders that cart.
        assertTrue(ask(35, add).getStatus() == 0);

        ProtocolRequestModel.OrderConfirmSubmit submit = requests.new OrderConfirmSubmit();
        submit.setUserid(user);
        // A fresh address is saved first, and its index tells the order where to ship.
        submit.setIndex(saveAddress());
        submit.setMsg("");
        ResultModel order = (ResultModel) ask(38, submit);
        // The server's reason goes into the failure message when status is not 0.
        assertTrue("order refused: " + order.getReason(), order.getStatus() == 0);
        return order.getOrderNo();
    }

    /** The signed-in user's new default address in Hangzhou; returns its index. */
    static int saveAddress() {
        String user = OperationsManager.getInstance().getUserId();
        ProtocolRequestModel requests = ProtocolRequestModel.getInstance();
        ShippingAddressModel address = new ShippingAddressModel();
        address.setName("张三");
        address.setTel("13811112222");
        address.setAddr("文三路1号");
        address.setProId("0104");
        address.setCityId("010401");
        address.setZoneId("01040101");
        address.setDef(1);
        address.setType(1);
        ProtocolRequestModel.AddressSave save = requests.new AddressSave();
        save.setUserid(user);
        save.setData(new ShippingAddressModel[] {address});
        // The index of the saved address comes back in the ResultModel of the protocol 4 reply.
        return ((ResultModel) ask(4, save)).getIndex();
    }

    /** Points the app at a port where nothing answers, as when the network is gone. */
    static void serverGone() throws java.io.IOException {
        // Port 0 lets the system choose a free port. Closing the socket at the end of the try
        // block leaves that port with no listener, so the app's connections there are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            // SERVER_IP is a static field, so every later request in this run goes to the dead
            // port unless something sets it back.
            TymarketConfig.SERVER_IP = "127.0.0.1:" + closed.getLocalPort();
        }
    }
}
