/*
 * Builds one batch of ContentProviderOperations for a contact and applies it to the contacts
 * provider in a single call, so the raw contact and its name, phone and e-mail rows are written
 * together. The raw contact insert comes first, and each data row refers back to its result, so
 * the new rows get its id without a separate query. Provider errors are printed and not passed on,
 * so a caller cannot tell that a write failed.
 */
package cn.fenletro.hrbp.common;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.fenletro.hrbp.bean.Contact;

import java.util.ArrayList;

/**
 * Writes contacts into the phone's address book.
 */
public class ContactsManager {

    private final ContentResolver resolver;

    public ContactsManager(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Adds a new contact (not bound to an account) with the contact's name, mobile number and
     * work e-mail; empty values are left out.
     */
    public void addContact(Contact contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This must stay at index 0: the back references below read the id that this insert
        // produces. A null account type and name make a contact kept only on the device.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // When all three values are empty, only the bare raw contact is inserted.
        if (!TextUtils.isEmpty(contact.getName())) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                    .build());
        }
        if (!TextUtils.isEmpty(contact.getNumber())) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmail())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }
        try {
            // Runs the whole batch on the caller's thread before returning. Without the contacts
            // write permission the provider throws a SecurityException, which is not caught here.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
