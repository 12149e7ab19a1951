/*
 * Navigation action for R.id.action_upload_fragment_to_output that carries a non-null Scan under
 * the "scan" key and puts it into a Bundle.
 */
package io.talbevo.sdk;

import android.os.Bundle;
import android.os.Parcelable;

import io.talbevo.sdk.scanner.domain.model.Scan;

import java.io.Serializable;
import java.util.HashMap;

public class UploadFragmentToOutputArgs implements NavigationAction {
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public UploadFragmentToOutputArgs(Scan scan) {
        // Null is rejected at construction, so getScan returns non-null unless the public map is
        // changed afterward.
        if (scan == null) {
            throw new IllegalArgumentException("Argument \"scan\" is marked as non-null but was passed a null value.");
        } else {
            this.arguments.put("scan", scan);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (this.arguments.containsKey("scan")) {
            Scan scan = (Scan) this.arguments.get("scan");
            // The type test is on the Scan class, not the value: Parcelable takes priority,
            // Serializable is the fallback, and a type that is neither throws when the bundle is
            // built. A null value takes the Parcelable path.
            if (Parcelable.class.isAssignableFrom(Scan.class) || scan == null) {
                __result.putParcelable("scan", (Parcelable) Parcelable.class.cast(scan));
            } else if (Serializable.class.isAssignableFrom(Scan.class)) {
                __result.putSerializable("scan", (Serializable) Serializable.class.cast(scan));
            } else {
                throw new UnsupportedOperationException(Scan.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return __result;
    }

    @Override
    public int getActionId() {
        return R.id.action_upload_fragment_to_output;
    }

    @SuppressWarnings("unchecked")
    public Scan getScan() {
        return (Scan) this.arguments.get("scan");
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && UploadFragmentToOutputArgs.class == object.getClass()) {
            UploadFragmentToOutputArgs that = (UploadFragmentToOutputArgs) object;
            // Two actions are equal when both lack the key, or when both hold scans that are equal
            // or both null.
            if (this.arguments.containsKey("scan") != that.arguments.containsKey("scan")) {
                return false;
            } else {
                return this.getScan() == null ? that.getScan() == null : this.getScan().equals(that.getScan());
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Example: a scan with hash 5 and an action id of 100 gives (5 + 31) * 31 + 100 = 1216.
        int result = (this.getScan() != null ? this.getScan().hashCode() : 0) + 31;
        result = 31 * result + this.getActionId();
        return result;
    }

    public String toString() {
        return "ActionUploadFragmentToOutput(actionId=" + this.getActionId() + "){" + "scan=" + this.getScan() + "}";
    }
}
