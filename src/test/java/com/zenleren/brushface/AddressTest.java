/*
 * Drives the address list and the add/edit form against a live server, using the base class
 * helpers. Each test logs in, then changes addresses through the screens or direct api calls. It
 * checks both what the views show and what address/list returns. Steps within a method build on
 * the server state left by the step before, so their order matters. For example, the second delete
 * in the list test relies on which address had just been made default. pickArea, save and refused
 * wrap the form's area picker and save button so that the steps read as taps.
 */
package com.zenleren.brushface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenleren.brushface.activity.AddressActivity;
import com.zenleren.brushface.activity.EditAddressActivity;
import com.zenleren.brushface.entity.AddressItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends ShopTestBase {

    @Test
    public void addressListSetsTheDefaultEditsDeletesAddsAndPicksOneForAnOrder() throws Exception {
        String token = login();
        // This address is default on the list screen, while the second one added below is not.
        int first = addAddress(token);
        api("address/add", token, "{name:'李四',tel:'15912345678',province:110000,city:110100,"
                + "district:110105,address:'建国路8号'}");
        AddressActivity list = start(AddressActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Two addresses give three children: the list ends with an extra row, which is later shown
        // to open a blank form.
        waitFor(() -> rows.getChildCount() == 3);
        // The newest address comes first, with name and phone joined by a full-width comma.
        assertEquals("李四，15912345678", text(rows.getChildAt(0), R.id.name_phone));
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_check)).isChecked());
        // Making row 0 default must also uncheck row 1, so only one address is ever default.
        rows.getChildAt(0).findViewById(R.id.setDefault).performClick();
        waitFor(() -> ((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_check)).isChecked()
                && !((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_check)).isChecked());
        assertTrue(addresses(token).get(0).getAsJsonObject().get("is_default").getAsBoolean());

        // Row 1 is the first address; editing passes the whole item as the "address" extra.
        rows.getChildAt(1).findViewById(R.id.edit).performClick();
        Intent edit = started(list);
        assertEquals(EditAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(first, ((AddressItem) edit.getSerializableExtra("address")).getId());
        // This deletes row 0, which is the current default, after the dialog confirms it.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除此地址？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(1, addresses(token).size());
        // Once the default is gone the remaining address has no default, so its set-default
        // control shows again.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.setDefault).getVisibility());
        assertFalse(addresses(token).get(0).getAsJsonObject().get("is_default").getAsBoolean());
        // In plain list mode, tapping an address row neither opens a screen nor closes the list.
        rows.getChildAt(0).performClick();
        assertNull(started(list));
        assertFalse(list.isFinishing());
        // Row 1 is now the trailing row, which opens the form with no address extra, that is, in
        // add mode.
        rows.getChildAt(1).performClick();
        Intent add = started(list);
        assertEquals(EditAddressActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getSerializableExtra("address"));

        // With "from" set to "cart" the list becomes a picker: a tap returns the chosen address
        // with result code 101 and finishes.
        AddressActivity pick = start(AddressActivity.class, new Intent(app, AddressActivity.class).putExtra("from", "cart"));
        RecyclerView choices = pick.findViewById(R.id.recyclerView);
        waitFor(() -> choices.getChildCount() == 2);
        choices.getChildAt(0).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(101, shadowOf(pick).getResultCode());
        assertEquals(first, ((AddressItem) shadowOf(pick).getResultIntent().getSerializableExtra("address")).getId());

        // Back on the first list, removing the last address swaps the list for the empty view.
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, addresses(token).size());
    }

    @Test
    public void newAddressIsPickedInThreeLevelsAndSavedEditingIsSavedOrLeftAfterAsking() throws Exception {
        String token = login();
        EditAddressActivity form = start(EditAddressActivity.class);
        // With no address extra the form opens in add mode.
        assertEquals("新增地址", form.titleView.getText().toString());
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_phone)).setText("17712345678");
        ((EditText) form.findViewById(R.id.et_address_xq)).setText("科技园2号");
        ((Switch) form.findViewById(R.id.switch_set)).setChecked(true);
        pickArea(form, "广东省", "深圳市", "南山区");
        save(form);
        waitFor(form::isFinishing);
        assertEquals("地址保存成功", toast());
        JsonObject saved = addresses(token).get(0).getAsJsonObject();
        assertEquals("王五", saved.get("name").getAsString());
        assertEquals("17712345678", saved.get("tel").getAsString());
        // The district code comes from the picked area rather than from typed text.
        assertEquals(440305, saved.get("district").getAsInt());
        assertEquals("科技园2号", saved.get("address").getAsString());
        // address_xq joins the three area names with spaces, then appends the detail with no
        // separator.
        assertEquals("广东省 深圳市 南山区科技园2号", saved.get("address_xq").getAsString());
        assertTrue(saved.get("is_default").getAsBoolean());

        AddressItem item = new Gson().fromJson(saved, AddressItem.class);
        EditAddressActivity edit = start(EditAddressActivity.class, new Intent(app, EditAddressActivity.class).putExtra("address", item));
        assertEquals("编辑地址", edit.titleView.getText().toString());
        // In edit mode the form refills the area field from the passed item.
        assertEquals("广东省 深圳市 南山区", text(edit.getWindow().getDecorView(), R.id.et_area));
        ((EditText) edit.findViewById(R.id.et_name)).setText("赵六");
        pickArea(edit, "北京市", "北京城区", "海淀区");
        save(edit);
        waitFor(edit::isFinishing);
        JsonArray after = addresses(token);
        // Saving an edit updates the same address instead of adding one.
        assertEquals(1, after.size());
        assertEquals("赵六", after.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("北京市 北京城区 海淀区科技园2号", after.get(0).getAsJsonObject().get("address_xq").getAsString());

        EditAddressActivity leave = start(EditAddressActivity.class, new Intent(app, EditAddressActivity.class).putExtra("address", item));
        // Leaving an edit asks first: the negative button keeps the form open, and the positive
        // one closes it.
        leave.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要放弃本次编辑？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertFalse(leave.isFinishing());
        leave.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(leave::isFinishing);
    }

    @Test
    public void saveRefusesAMissingNameOrPhoneAWrongPhoneAMissingAreaOrDetail() throws Exception {
        String token = login();
        EditAddressActivity form = start(EditAddressActivity.class);
        EditText name = form.findViewById(R.id.et_name), phone = form.findViewById(R.id.et_phone);
        // The checks run in order: name, phone, area, detail. Each refusal shows one toast and
        // keeps the form open.
        refused(form, "请填写收货人姓名");
        // A whitespace-only name counts as missing.
        name.setText("   ");
        refused(form, "请填写收货人姓名");
        name.setText("王五");
        phone.setText(" ");
        refused(form, "请填写收货人手机");
        // Numbers starting 12 or 16 are refused, and so is a 10-digit number, while 14 and 18 pass
        // on to the area check.
        for (String wrong : new String[]{"12812345678", "16812345678", "1381234567"}) {
            phone.setText(wrong);
            refused(form, "请填写正确手机");
        }
        for (String right : new String[]{"14712345678", "18912345678"}) {
            phone.setText(right);
            refused(form, "请填写所在地区");
        }
        ((EditText) form.findViewById(R.id.et_address_xq)).setText("科技园2号");
        // A detail without an area is still refused on the area, because the area is checked
        // first.
        refused(form, "请填写所在地区");
        assertEquals(0, addresses(token).size());

        int id = addAddress(token);
        AddressItem item = new Gson().fromJson(addresses(token).get(0), AddressItem.class);
        EditAddressActivity edit = start(EditAddressActivity.class, new Intent(app, EditAddressActivity.class).putExtra("address", item));
        EditText detail = edit.findViewById(R.id.et_address_xq);
        detail.setText("  ");
        refused(edit, "请填写详细地址");
        detail.setText("科技园3号");
        // Picking only a province and closing the picker is enough to save; the province is
        // replaced and the id kept.
        pickArea(edit, "北京市");
        save(edit);
        waitFor(edit::isFinishing);
        assertEquals(id, addresses(token).get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(440000, addresses(token).get(0).getAsJsonObject().get("province").getAsInt());
        assertEquals("科技园3号", addresses(token).get(0).getAsJsonObject().get("address").getAsString());
    }

    private static void refused(EditAddressActivity form, String toast) {
        save(form);
        assertEquals(toast, toast());
        assertFalse(form.isFinishing());
    }

    private static void save(EditAddressActivity form) {
        view(form.getWindow().getDecorView(), "保存").performClick();
    }

    /** Opens the area picker and taps the province, the city and the district as each list loads; short of a district, closes it. */
    private static void pickArea(EditAddressActivity form, String... names) throws Exception {
        form.findViewById(R.id.et_area).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] lists = {R.id.lv_province, R.id.lv_city, R.id.lv_district};
        for (int i = 0; i < names.length; i++) {
            ListView list = picker.findViewById(lists[i]);
            String name = names[i];
            // Each list fills asynchronously after the level above is picked, so the test waits
            // for the named row.
            waitFor(() -> view(list, name) != null);
            View row = view(list, name);
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        // Short of a district the picker stays open, so it is dismissed here.
        if (names.length < 3) {
            picker.dismiss();
            return;
        }
        // Picking a district closes the picker by itself and writes the names, joined by spaces,
        // into the area field.
        assertFalse(picker.isShowing());
        assertEquals(String.join(" ", names), text(form.getWindow().getDecorView(), R.id.et_area));
    }

    private static JsonArray addresses(String token) throws Exception {
        return api("address/list", token, "{}").getAsJsonArray("list");
    }
}
