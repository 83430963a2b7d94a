/*
 * Holds two unrelated jobs picked by kind. Kind 0, built from the activity, takes the chosen
 * product, records it with a time and a running count in the encrypted store, reads it back to
 * confirm the write, and then either re-runs the entitlement check in place or restarts the app.
 * The other kinds implement findAnyOf, which scans a character sequence from a start index for any
 * of several chars (kind 1) or strings (other kinds) and returns the match position with its
 * length, or null.
 */
package app.dispatch;

import android.content.Intent;
import android.util.Log;

import com.caltavel.dispatcherstrong.MainActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class ProductChoiceHandler extends Lambda implements Function1 {
    /**
     * 0 for a product choice, 1 for a character search, anything else for a string search.
     */
    public final int kind;
    /**
     * The MainActivity, a char array or a list of strings, matching kind.
     */
    public final Object target;
    /**
     * For kind 0 this flag decides between checking entitlement in place and restarting; for the
     * searches it enables case-insensitive matching.
     */
    public final boolean ignoreCase;

    public ProductChoiceHandler(MainActivity mainActivity, boolean ignoreCase) {
        super(1);
        this.kind = 0;
        this.target = mainActivity;
        this.ignoreCase = ignoreCase;
    }

    public ProductChoiceHandler(Object target, boolean ignoreCase, int kind) {
        // The arity passed to Lambda is 2 here, for the two-argument search, and 1 for the product
        // handler.
        super(2);
        this.kind = kind;
        this.target = target;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public Object invoke(Object object) {
        Product product = (Product) object;
        Intrinsics.checkNotNullParameter(product, "chosen");
        String str = EncryptedStore.get("product.choiceCount");
        Integer num2;
        if (str != null) {
            num2 = StringsKt.toIntOrNull(str);
        } else {
            num2 = null;
        }
        // A missing or non-numeric count counts as 0, so the first choice becomes #1 and a stored
        // "7" becomes 8.
        int intValue = (num2 != null ? num2.intValue() : 0) + 1;
        String str2 = product.id;
        EncryptedStore.put("product.selected", str2);
        EncryptedStore.put("product.chosenAtEpochMs", String.valueOf(System.currentTimeMillis()));
        EncryptedStore.put("product.choiceCount", String.valueOf(intValue));
        // The selection is read back after flushing; a mismatch counts as a failed save and
        // nothing navigates.
        EncryptedStore.flush();
        boolean saved = Intrinsics.areEqual(EncryptedStore.get("product.selected"), str2);
        Log.i("DispxProduct", saved ? "product set to " + str2 + " (choice #" + intValue + ")" : "FAILED to persist product ".concat(str2));
        MainActivity mainActivity = (MainActivity) this.target;
        if (!saved) {
            mainActivity.showToast("Couldn't save that choice \u2014 storage may be full.");
        } else {
            Log.i("Dispx", "product chosen: " + str2);
            if (this.ignoreCase) {
                // Re-runs the entitlement check without leaving the current activity.
                mainActivity.checkEntitlement();
            } else {
                Objects.requireNonNull(mainActivity);
                Log.i("Dispx", "restarting for product " + str2);
                EncryptedStore.flush();
                Intent intent = new Intent(mainActivity, MainActivity.class);
                // CLEAR_TASK with NEW_TASK drops the existing task's activities so a fresh
                // MainActivity starts alone.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainActivity.startActivity(intent);
                mainActivity.finish();
                // The process is ended right after the new activity is requested, so in-memory
                // state from the old product does not carry over; the second flush above comes
                // before it.
                Runtime.getRuntime().exit(0);
            }
        }
        return Unit.INSTANCE;
    }

    // Finds the first match at or after the given index; returns (index, match length) or null.
    public Object findAnyOf(Object obj, Object obj2) {
        switch (this.kind) {
            case 1:
                CharSequence charSequence = (CharSequence) obj;
                int intValue = ((Number) obj2).intValue();
                Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
                char[] cArr = (char[]) this.target;
                Intrinsics.checkNotNullParameter(cArr, "chars");
                found:
                {
                    // Fast path: a case-sensitive single char searched in a String uses
                    // String.indexOf; anything else goes through the manual scan.
                    if (this.ignoreCase || cArr.length != 1 || !(charSequence instanceof String)) {
                        // A negative start is treated as 0; a start past the last index skips the
                        // loop and yields -1.
                        intValue = intValue < 0 ? 0 : intValue;
                        int i2 = new IntRange(intValue, StringsKt.getLastIndex(charSequence)).getLast();
                        boolean z = intValue <= i2;
                        if (!z) {
                            intValue = i2;
                        }
                        // z stays true while positions remain; when intValue reaches the last
                        // index, that index is checked once more and z turns false. Example: "abc"
                        // with chars {'C'} ignoring case from 0 checks 0, then 1, then matches at
                        // 2.
                        while (z) {
                            int i;
                            if (intValue == i2) {
                                if (!z) {
                                    throw new NoSuchElementException();
                                }
                                i = intValue;
                                z = false;
                            } else {
                                i = intValue + 1;
                            }
                            char charAt = charSequence.charAt(intValue);
                            int length = cArr.length;
                            for (int i4 = 0; i4 < length; i4++) {
                                char c = cArr[i4];
                                // Case-insensitive matching tries upper-case equality and then
                                // lower-case of upper-case, covering letters whose cases do not
                                // round-trip.
                                if (c == charAt || (this.ignoreCase && (Character.toUpperCase(c) == Character.toUpperCase(charAt) || Character.toLowerCase(Character.toUpperCase(c)) == Character.toLowerCase(Character.toUpperCase(charAt))))) {
                                    // Leaving the labelled block keeps intValue at the match
                                    // index.
                                    break found;
                                }
                            }
                            intValue = i;
                        }
                        // No char matched at any position from the start onward.
                        intValue = -1;
                    } else {
                        int length2 = cArr.length;
                        if (length2 != 0) {
                            if (length2 != 1) {
                                throw new IllegalArgumentException("Array has more than one element.");
                            }
                            intValue = ((String) charSequence).indexOf(cArr[0], intValue);
                        } else {
                            throw new NoSuchElementException("Array is empty.");
                        }
                    }
                }
                if (intValue < 0) {
                    return null;
                }
                // A char match always has length 1.
                return new Pair(Integer.valueOf(intValue), 1);
            default:
                CharSequence charSequence2 = (CharSequence) obj;
                int intValue2 = ((Number) obj2).intValue();
                Intrinsics.checkNotNullParameter(charSequence2, "$this$$receiver");
                List list = (List) this.target;
                Pair pair;
                search:
                {
                    // Manual scan whenever case is ignored or the list does not hold exactly one
                    // string.
                    if (this.ignoreCase || list.size() != 1) {
                        intValue2 = intValue2 < 0 ? 0 : intValue2;
                        // The range runs to length, not the last index, so the position just past
                        // the end is tried too; "ab" from 0 checks 0, 1 and 2, where only an empty
                        // string can match.
                        IntProgression intProgression = new IntRange(intValue2, charSequence2.length());
                        int i6 = intProgression.getLast();
                        // Non-String sequences go through the generic region comparison; Strings
                        // use String's own region matching.
                        if (!(charSequence2 instanceof String)) {
                            if (intValue2 <= i6) {
                                while (true) {
                                    // At each position the first list entry that matches wins, not
                                    // the longest: with ["a", "ab"] and text "ab" the result is
                                    // position 0 with "a".
                                    Iterator it = list.iterator();
                                    Object next;
                                    while (true) {
                                        if (!it.hasNext()) {
                                            next = null;
                                            break;
                                        }
                                        next = it.next();
                                        String str2 = (String) next;
                                        if (StringsKt.regionMatchesImpl(str2, 0, charSequence2, intValue2, str2.length(), this.ignoreCase)) {
                                            break;
                                        }
                                    }
                                    String str3 = (String) next;
                                    if (str3 != null) {
                                        pair = new Pair(Integer.valueOf(intValue2), str3);
                                        break search;
                                    }
                                    if (intValue2 == i6) {
                                        break;
                                    }
                                    intValue2++;
                                }
                            }
                            pair = null;
                        } else {
                            if (intValue2 <= i6) {
                                while (true) {
                                    Iterator it2 = list.iterator();
                                    Object str;
                                    while (true) {
                                        if (!it2.hasNext()) {
                                            str = null;
                                            break;
                                        }
                                        str = it2.next();
                                        String str4 = (String) str;
                                        if (StringsKt.regionMatches(str4, 0, (String) charSequence2, intValue2, str4.length(), this.ignoreCase)) {
                                            break;
                                        }
                                    }
                                    String str6 = (String) str;
                                    if (str6 != null) {
                                        pair = new Pair(Integer.valueOf(intValue2), str6);
                                        break search;
                                    }
                                    if (intValue2 == i6) {
                                        break;
                                    }
                                    intValue2++;
                                }
                            }
                            pair = null;
                        }
                    } else {
                        int length5 = list.size();
                        if (length5 != 0) {
                            if (length5 != 1) {
                                throw new IllegalArgumentException("List has more than one element.");
                            }
                            String str7 = (String) list.get(0);
                            // A single string with case respected uses a direct indexOf from the
                            // start index.
                            int indexOfString = StringsKt.indexOf(charSequence2, str7, intValue2, false);
                            if (indexOfString >= 0) {
                                pair = new Pair(Integer.valueOf(indexOfString), str7);
                            } else {
                                pair = null;
                            }
                        } else {
                            throw new NoSuchElementException("List is empty.");
                        }
                    }
                }
                if (pair != null) {
                    // The matched string is replaced by its length, so "ab" found at 3 gives (3,
                    // 2).
                    return new Pair(pair.getFirst(), Integer.valueOf(((String) pair.getSecond()).length()));
                }
                return null;
        }
    }
}
