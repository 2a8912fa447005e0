package com.minelin.cfb.activity;

/**
 * 编辑地址. AddressListActivity opens it from the long-press dialog (addr_edit) with the row's
 * AreaBook in a Bundle as Serializable "addressedit", and reloads its list in onResume. It is the
 * address form of AddRessNewActivity in its edit mode: it starts with that address and saves with
 * "ModifyAreaBook".
 */
public class AddRessEditActivity extends AddRessNewActivity {
}
