/*
 * Maps zzafr responses to MultiFactorInfo objects, choosing the phone or TOTP subclass for each
 * response and dropping any that match neither.
 */
package multifactor;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzafr;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.TotpMultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

/** Converts internal auth API responses to MultiFactorInfo objects. */

public final class MultiFactorInfos {

  @Nullable
  public static MultiFactorInfo toMultiFactorInfo(@Nullable zzafr response) {
    if (response == null) {
      return null;
    }

    if (!TextUtils.isEmpty(response.zze())) {
      return new PhoneMultiFactorInfo(
          response.zzd(),
          response.zzc(),
          response.zza(),
          Preconditions.checkNotEmpty(response.zze()));
    } else if (response.zzb() != null) {
      return new TotpMultiFactorInfo(
          response.zzd(),
          response.zzc(),
          response.zza(),
          Preconditions.checkNotNull(response.zzb(), "totpInfo cannot be null."));
    }

    // Unknown factor
    return null;
  }

  /**
   * Always returns a new mutable list, empty for null or empty input. Unrecognised entries are
   * skipped, so the result can be shorter than the input.
   */
  public static List<MultiFactorInfo> toMultiFactorInfoList(@Nullable List<zzafr> responses) {
    if (responses != null && !responses.isEmpty()) {
      List<MultiFactorInfo> list = new ArrayList<>();
      for (zzafr response : responses) {
        MultiFactorInfo multiFactorInfo = toMultiFactorInfo(response);
        if (multiFactorInfo != null) {
          list.add(multiFactorInfo);
        }
      }
      return list;
    }
    return new ArrayList<>();
  }
}
