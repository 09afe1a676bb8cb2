/*
 * Persists app settings through static getter and setter pairs over MMKV key-value stores, and
 * holds no state of its own. Each pair uses the same store ID and key, so a setter's value is what
 * its getter reads back. The update-time, flag and rate-prompt entries share the CallBlockerMain
 * store. From setDialogShow onward, each setting gets a store of its own, whose ID often repeats
 * the key. A getter returns its default until the matching setter has run.
 */
package com.qualetor.callblocker.utils;

import android.content.Context;

import com.qualetor.callblocker.BlockerApplication;
import com.tencent.mmkv.MMKV;

public class AppPrefs {

    /**
     * update_time and min_update_time are raw longs with no unit attached here; both read back as
     * 0 before the first write.
     */
    public static void setUpdateTime(long time) {
        MMKV.mmkvWithID("CallBlockerMain").encode("update_time", time);
    }

    public static long getUpdateTime() {
        return MMKV.mmkvWithID("CallBlockerMain").decodeLong("update_time", 0L);
    }

    public static void setMinUpdateTime(long time) {
        MMKV.mmkvWithID("CallBlockerMain").encode("min_update_time", time);
    }

    public static long getMinUpdateTime() {
        return MMKV.mmkvWithID("CallBlockerMain").decodeLong("min_update_time", 0L);
    }

    /**
     * The stored key is the literal "getAutoStartPhone", not the method name; renaming it would
     * leave values already saved on devices unreadable.
     */
    public static void setAutoStartPhone(boolean auto){
        MMKV.mmkvWithID("CallBlockerMain").encode("getAutoStartPhone", auto);
    }

    public static boolean isAutoStartPhone(){
        return MMKV.mmkvWithID("CallBlockerMain").decodeBool("getAutoStartPhone", false);
    }

    public static void setUnderMinVersion(boolean underMinVersion) {
        MMKV.mmkvWithID("CallBlockerMain").encode("under_min_version", underMinVersion);
    }

    public static boolean isUnderMinVersion() {
        return MMKV.mmkvWithID("CallBlockerMain").decodeBool("under_min_version", false);
    }

    /**
     * Defaults to true, so a fresh install reads as a first install until setFirstInstall(false)
     * has been written.
     */
    public static boolean isFirstInstall() {
        return MMKV.mmkvWithID("CallBlockerMain").decodeBool("first_install", true);
    }
	
    public static void setFirstInstall(boolean first){
        MMKV.mmkvWithID("CallBlockerMain").encode("first_install", first);
    }

    /**
     * show_rate defaults to true in CallBlockerMain. It is a separate entry from isShowRateDialog,
     * which lives in its own store and defaults to false.
     */
    public static boolean isShowRate(){
        return MMKV.mmkvWithID("CallBlockerMain").decodeBool("show_rate", true);
    }

    public static void setShowRate(boolean showRate){
        MMKV.mmkvWithID("CallBlockerMain").encode("show_rate", showRate);
    }

    public static void setVerifyPhoneTime(long time){
        MMKV.mmkvWithID("CallBlockerMain").encode("verify_phone_time", time);
    }

    public static long getVerifyPhoneTime(){
        return MMKV.mmkvWithID("CallBlockerMain").decodeLong("verify_phone_time", 0L);
    }

    public static void setVerifyPhoneDelTime(long time){
        MMKV.mmkvWithID("CallBlockerMain").encode("verify_phone_del_time", time);
    }

    public static void setFbFirstDialogShow(boolean show){
        MMKV.mmkvWithID("CallBlockerMain").encode("getFBFirstDialogShow", show);
    }

    /**
     * Reads key "getFBFirstDialogShow" and defaults to false, so nothing counts as shown until the
     * setter writes true.
     */
    public static boolean isFbFirstDialogShow(){
        return MMKV.mmkvWithID("CallBlockerMain").decodeBool("getFBFirstDialogShow", false);
    }

    /**
     * Both the store ID and the key are the literal "setDialoShow"; that spelling must stay for
     * existing values to be found.
     */
    public static void setDialogShow(boolean show){
        MMKV.mmkvWithID("setDialoShow").encode("setDialoShow", show);
    }

    public static boolean isDialogShow(){
        return MMKV.mmkvWithID("setDialoShow").decodeBool("setDialoShow", false);
    }

    /**
     * The store ID is "midtime" but the key is "mid_time"; both must match between the setter and
     * getter.
     */
    public static void setMidTime(long midTime) {
        MMKV.mmkvWithID("midtime").encode("mid_time", midTime);
    }

    public static long getMidTime() {
        return MMKV.mmkvWithID("midtime").decodeLong("mid_time", 0L);
    }

    /**
     * Stored as a plain int defaulting to 0. Incrementing it means reading with the getter and
     * writing back with the setter; there is no combined step here.
     */
    public static int getIdentificationCount() {
        return MMKV.mmkvWithID("IdentificationCount").decodeInt("IdentificationCount", 0);
    }

    public static void setIdentificationCount(int count) {
        MMKV.mmkvWithID("IdentificationCount").encode("IdentificationCount", count);
    }

    public static int getClickCount() {
        return MMKV.mmkvWithID("SetClickCount").decodeInt("SetClickCount", 0);
    }

    public static void setClickCount(int count) {
        MMKV.mmkvWithID("SetClickCount").encode("SetClickCount", count);
    }

    public static void setLanguageSwitch(String switchl) {
        MMKV.mmkvWithID("SWITCHL").encode("switchl", switchl);
    }

    /**
     * With nothing stored, the default is taken from AppUtils.getDefaultLanguage on every read and
     * is not written back. The result therefore follows that call until setLanguageSwitch saves a
     * value.
     */
    public static String getLanguageSwitch() {
        return MMKV.mmkvWithID("SWITCHL").decodeString("switchl", AppUtils.getDefaultLanguage());
    }

    /**
     * Defaults to 0; this class gives the int no meaning, callers do.
     */
    public static int getBlockMethod() {
        return MMKV.mmkvWithID("BlockMethod").decodeInt("BlockMethod", 0);
    }

    public static void setBlockMethod(int method) {
        MMKV.mmkvWithID("BlockMethod").encode("BlockMethod", method);
    }

    /**
     * The key is spelled "isdeaultsim", and both methods use that spelling.
     */
    public static boolean isDefaultSim() {
        return MMKV.mmkvWithID("ISDEFAULTSIM").decodeBool("isdeaultsim", false);
    }

    public static void setDefaultSim(boolean isDefaultSim) {
        MMKV.mmkvWithID("ISDEFAULTSIM").encode("isdeaultsim", isDefaultSim);
    }

    /**
     * -1 is the "no default slot" value. CallHelper.callWithDefaultSim shows a SIM picker when it
     * reads -1 and otherwise dials through the stored slot.
     */
    public static int getDefaultSlotId() {
        return MMKV.mmkvWithID("DEFAULTSLOTID").decodeInt("default_slotid", -1);
    }

    public static void setDefaultSlotId(int slotId) {
        MMKV.mmkvWithID("DEFAULTSLOTID").encode("default_slotid", slotId);
    }

    /**
     * When nothing is stored, the default is 190 dp converted by DensityUtils.dpToPx for the given
     * context, so it is computed on each read. A stored value is returned exactly as
     * setXuanfuPosition received it.
     */
    public static int getXuanfuPosition(Context context) {
        return MMKV.mmkvWithID("XUANFUPOSITION").decodeInt("xuanfu_position", DensityUtils.dpToPx(context, 190.0F));
    }

    public static void setXuanfuPosition(int position) {
        MMKV.mmkvWithID("XUANFUPOSITION").encode("xuanfu_position", position);
    }

    /**
     * Store and key are both the literal "FristShowBlockWindow"; it defaults to true until set
     * otherwise.
     */
    public static boolean getFirstShowBlockWindow() {
        return MMKV.mmkvWithID("FristShowBlockWindow").decodeBool("FristShowBlockWindow", true);
    }

    public static void setFirstShowBlockWindow(boolean firstShow) {
        MMKV.mmkvWithID("FristShowBlockWindow").encode("FristShowBlockWindow", firstShow);
    }

    /**
     * The four ShowDialogFor flags (unknown, unanswered, contacts, outgoing) each live in their
     * own store and all default to true.
     */
    public static boolean getShowDialogForUnknown() {
        return MMKV.mmkvWithID("ShowDialogForUnknown").decodeBool("ShowDialogForUnknown", true);
    }

    public static void setShowDialogForUnknown(boolean show) {
        MMKV.mmkvWithID("ShowDialogForUnknown").encode("ShowDialogForUnknown", show);
    }

    public static boolean getShowDialogForUnanswer() {
        return MMKV.mmkvWithID("ShowDialogForUnanswer").decodeBool("ShowDialogForUnanswer", true);
    }

    public static void setShowDialogForUnanswer(boolean show) {
        MMKV.mmkvWithID("ShowDialogForUnanswer").encode("ShowDialogForUnanswer", show);
    }

    public static boolean getShowDialogForContacts() {
        return MMKV.mmkvWithID("ShowDialogForContacts").decodeBool("ShowDialogForContacts", true);
    }

    public static void setShowDialogForContacts(boolean show) {
        MMKV.mmkvWithID("ShowDialogForContacts").encode("ShowDialogForContacts", show);
    }

    public static boolean getShowDialogForOutgoing() {
        return MMKV.mmkvWithID("ShowDialogForOutgoing").decodeBool("ShowDialogForOutgoing", true);
    }

    public static void setShowDialogForOutgoing(boolean show) {
        MMKV.mmkvWithID("ShowDialogForOutgoing").encode("ShowDialogForOutgoing", show);
    }

    /**
     * Only the all-block and notification-block switches default to true. The hide, non-contact,
     * international, spammer and top-spammer switches default to false.
     */
    public static boolean getOpenAllBlockSwitch() {
        return MMKV.mmkvWithID("OpenAllBlockSwitch").decodeBool("OpenAllBlockSwitch", true);
    }

    public static void setOpenAllBlockSwitch(boolean open) {
        MMKV.mmkvWithID("OpenAllBlockSwitch").encode("OpenAllBlockSwitch", open);
    }

    /**
     * The store ID and key use the spelling "OpenNoticationBlockSwitch" even though the method
     * names say Notification.
     */
    public static boolean getOpenNotificationBlockSwitch() {
        return MMKV.mmkvWithID("OpenNoticationBlockSwitch").decodeBool("OpenNoticationBlockSwitch", true);
    }

    public static void setOpenNotificationBlockSwitch(boolean open) {
        MMKV.mmkvWithID("OpenNoticationBlockSwitch").encode("OpenNoticationBlockSwitch", open);
    }

    public static boolean getOpenHideBlockSwitch() {
        return MMKV.mmkvWithID("OpenHideBlockSwitch").decodeBool("OpenHideBlockSwitch", false);
    }

    public static void setOpenHideBlockSwitch(boolean open) {
        MMKV.mmkvWithID("OpenHideBlockSwitch").encode("OpenHideBlockSwitch", open);
    }

    public static boolean getOpenUnContactsBlockSwitch() {
        return MMKV.mmkvWithID("OpenUnContactsBlockSwitch").decodeBool("OpenUnContactsBlockSwitch", false);
    }

    public static void setOpenUnContactsBlockSwitch(boolean open) {
        MMKV.mmkvWithID("OpenUnContactsBlockSwitch").encode("OpenUnContactsBlockSwitch", open);
    }

    public static boolean getOpenInternationalBlockSwitch() {
        return MMKV.mmkvWithID("OpenInternationalBlockSwitch").decodeBool("OpenInternationalBlockSwitch", false);
    }

    public static void setOpenInternationalBlockSwitch(boolean open) {
        MMKV.mmkvWithID("OpenInternationalBlockSwitch").encode("OpenInternationalBlockSwitch", open);

    }

    public static boolean getOpenSpammersBlockSwitch() {
        return MMKV.mmkvWithID("OpenSpammersBlockSwitch").decodeBool("OpenSpammersBlockSwitch", false);
    }

    public static void setOpenSpammersBlockSwitch(boolean open) {
        MMKV.mmkvWithID("OpenSpammersBlockSwitch").encode("OpenSpammersBlockSwitch", open);
    }

    public static boolean getOpenTopSpammersBlockSwitch() {
        return MMKV.mmkvWithID("OpenTopSpammersBlockSwitch").decodeBool("OpenTopSpammersBlockSwitch", false);
    }

    public static void setOpenTopSpammersBlockSwitch(boolean open) {
        MMKV.mmkvWithID("OpenTopSpammersBlockSwitch").encode("OpenTopSpammersBlockSwitch", open);
    }

    public static boolean isShowRateDialog() {
        return MMKV.mmkvWithID("isShowRateDialog").decodeBool("isShowRateDialog", false);
    }

    public static void setShowRateDialog(boolean show) {
        MMKV.mmkvWithID("isShowRateDialog").encode("isShowRateDialog", show);
    }

    public static void setAddappUpTime(long time) {
        MMKV.mmkvWithID("isAddappUpTime").encode("isAddappUpTime", time);
    }

    /**
     * Writes the version code of the running build, as AppUtils.getVersionCode reports it.
     * getOldVersionCode returns 0 until this has run once.
     */
    public static void saveOldVersionCode(){
        MMKV.mmkvWithID("OldVersionCode").encode("OldVersionCode", AppUtils.getVersionCode(BlockerApplication.getInstance()));
    }

    public static int getOldVersionCode(){
        return MMKV.mmkvWithID("OldVersionCode").decodeInt("OldVersionCode", 0);
    }

    /**
     * Stores System.currentTimeMillis() at the moment of the call, in epoch milliseconds.
     */
    public static void recordBatchQueryTime() {
        MMKV.mmkvWithID("BatchQueryTime").encode("BatchQueryTime", System.currentTimeMillis());
    }
}
