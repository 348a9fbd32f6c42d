/*
 * Holds two untyped slots whose meaning depends on the integer kind fixed by each constructor.
 * Every method casts first and second to the types its own role expects, so each method must be
 * paired with the constructor that filled the slots that way. The roles include polynomial
 * arithmetic over a field object, with coefficients stored highest degree first and leading zeros
 * stripped. Others are a line walk over a bit matrix, a cached availability lookup, billing event
 * logging, a synchronized linked queue, a class-keyed handler registry, action-mode callback
 * wrapping, and event collection from sorted changes. toString switches on kind to render the
 * field-list, table and polynomial roles.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseIntArray;
import android.view.Choreographer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.r1_2;

import com.google.android.gms.internal.play_billing.e5_2;
import com.google.android.gms.internal.play_billing.f5_2;
import com.google.android.gms.internal.play_billing.i5_2;
import com.google.android.gms.internal.play_billing.n1_2;
import com.google.android.gms.internal.play_billing.o4_2;
import com.google.android.gms.internal.play_billing.q4_2;
import com.google.android.gms.internal.play_billing.y4_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import q0.e1_2;
import q0.u0_2;

public class TaggedPayload implements OnCompleteListener, k.a_2, m2.p_2, com.google.android.gms.common.api.internal.m_2, m5.x_2 {
    // Selects which role this instance plays; first and second hold that role's state.
    public final int kind;
    /**
     * Not final: the queue role rewrites first as head and second as tail, and bindTypedReader
     * replaces second.
     */
    public Object first;
    public Object second;

    public TaggedPayload(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Leaves first null, so only methods that read second alone suit instances built here.
     */
    public TaggedPayload(Object second, int kind) {
        this.kind = kind;
        this.second = second;
    }

    /**
     * Kind 9: stores the Resources and the package name owning a fixed resource id, so
     * getStringResource searches that package for names.
     */
    public TaggedPayload(Context context) {
        this.kind = 9;
        g7.w_2.g(context);
        Resources resources = context.getResources();
        this.first = resources;
        this.second = resources.getResourcePackageName(2131951692);
    }

    /**
     * The boolean only selects this overload; both slots stay null.
     */
    public TaggedPayload(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Kind 22 requires exactly one post between consecutive hashes, e.g. 3 hashes need 2 posts;
     * any other count throws before the slots are set.
     */
    public TaggedPayload(List posts, List hashes) {
        this.kind = 22;
        if (posts.size() != hashes.size() - 1) {
            throw new IllegalArgumentException("Number of posts need to be n-1 for n hashes in CompoundHash");
        }
        this.first = posts;
        this.second = hashes;
    }

    /**
     * Kind 25: the table has one slot per key from range.h to range.i inclusive, e.g. h=10, i=14
     * gives 5 slots, and toIndex maps a key to its slot by subtracting h.
     */
    public TaggedPayload(nd.b_2 range) {
        this.kind = 25;
        this.first = new nd.b_2(range);
        this.second = new r1_2[(range.i - range.h) + 1];
    }

    public TaggedPayload(jb.h view) {
        this.kind = 14;
        this.first = view;
        this.second = view.b.g;
    }

    public TaggedPayload(eb.e_2 context) {
        this.kind = 15;
        this.first = context.b;
        this.second = context.a("EventRaiser");
    }

    /**
     * Kind 8: second is the object whose simple class name opens toString, and first collects the
     * "name=value" strings added by appendField.
     */
    public TaggedPayload(Object second) {
        this.kind = 8;
        this.second = second;
        this.first = new ArrayList();
    }

    /**
     * Kind 3 with two values placed at positions 0 and 1; the three-value overload below adds a
     * middle position 0.5.
     */
    public TaggedPayload(int i2, int i3) {
        this.kind = 3;
        this.first = new int[]{i2, i3};
        this.second = new float[]{0.0f, 1.0f};
    }

    public TaggedPayload(int i2, int i3, int i4) {
        this.kind = 3;
        this.first = new int[]{i2, i3, i4};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Builds the same parallel arrays from lists; list1 must be at least as long as list, and a
     * null element fails on unboxing.
     */
    public TaggedPayload(ArrayList list, ArrayList list1) {
        this.kind = 3;
        int size = list.size();
        this.first = new int[size];
        this.second = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.first)[i] = (Integer) list.get(i);
            ((float[]) this.second)[i] = (Float) list1.get(i);
        }
    }

    /**
     * The caller picks the kind here; the boolean is ignored.
     */
    public TaggedPayload(Object second, Object first, int i2, boolean z) {
        this.kind = i2;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 6 gets an AtomicReference and s.e_2(0); kind 7 gets the ordered key list and map used
     * by getOrAddList and findAssignable. Kind 10 gets the SparseIntArray cache and f7.d_2.e used
     * by resolveServiceCode, and kind 28 gets a 500-byte direct buffer with second left null. Any
     * other kind takes the calling thread's Choreographer and Looper, and Looper.myLooper yields
     * null on a thread without a looper.
     */
    public TaggedPayload(int kind) {
        this.kind = kind;
        if (kind != 6) {
            if (kind == 7) {
                this.first = new ArrayList();
                this.second = new HashMap();
            } else {
                if (kind == 10) {
                    f7.d_2 googleApiAvailabilityLight = f7.d_2.e;
                    this.first = new SparseIntArray();
                    this.second = googleApiAvailabilityLight;
                    return;
                }
                if (kind == 28) {
                    this.first = ByteBuffer.allocateDirect(500);
                    return;
                }
                this.first = Choreographer.getInstance();
                this.second = Looper.myLooper();
                return;
            }
            return;
        }
        this.first = new AtomicReference();
        this.second = new s.e_2(0);
    }

    /**
     * Kind 13: attaches a text watcher to the field, then installs an editable factory shared by
     * every field.
     */
    public TaggedPayload(EditText editText) {
        this.kind = 13;
        this.first = editText;
        i1.i watcher = new i1.i(editText);
        this.second = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked creation under the lock i1.a_2.a, so concurrent constructors publish a
        // single factory. Class.forName with initialize=false loads the class without running its
        // static setup. If that lookup throws, the factory is still published with c left unset.
        if (i1.a_2.b == null) {
            Object o = i1.a_2.a;
            synchronized (o) {
                if (i1.a_2.b == null) {
                    i1.a_2 factory = new i1.a_2();
                    try {
                        i1.a_2.c = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, i1.a_2.class.getClassLoader());
                    } catch (Throwable e) {
                        // the watcher class is optional
                    }
                    i1.a_2.b = factory;
                }
            }
        }
        editText.setEditableFactory(i1.a_2.b);
    }

    /**
     * Kind 20: first is the billing result copied into every logged event, and second is the stat
     * object that receives them. If setting up its transport throws, the object's b flag is set
     * instead of failing construction.
     */
    public TaggedPayload(Context context, y4_2 billingResult) {
        this.kind = 20;
        g.h0_2 responseCodeStat = new g.h0_2(2);
        try {
            p6.q_2.b(context);
            responseCodeStat.c = p6.q_2.a().c(n6.a_2.e).a("PLAY_BILLING_LIBRARY", new m6.c_2("proto"), new nc.b_2(14));
        } catch (Throwable t) {
            responseCodeStat.b = true;
        }
        this.second = responseCodeStat;
        this.first = billingResult;
    }

    /**
     * Kind 27 strips leading zero coefficients so the first entry is nonzero unless the polynomial
     * is zero. For example, [0,0,3,1] becomes [3,1] and [0,0] becomes [0]; an empty array throws.
     */
    public TaggedPayload(od.b_2 gf2, int[] coefficients) {
        this.kind = 27;
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.first = gf2;
        int coefficientsLength = coefficients.length;
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.second = new int[]{0};
            } else {
                int sublength = coefficientsLength - firstNonZero;
                this.second = new int[sublength];
                System.arraycopy(coefficients, firstNonZero, this.second, 0, sublength);
            }
        } else {
            this.second = coefficients;
        }
    }

    /**
     * Kind 1: second is built from the same matrix and its constructor may throw uc.j_2.
     */
    public TaggedPayload(ad.b_2 matrix) throws uc.j_2 {
        this.kind = 1;
        this.first = matrix;
        this.second = new bd.a_2(matrix);
    }

    /**
     * Drops this instance's completion source from the store's set, under the store's own lock f
     * so concurrent adds and removals stay consistent.
     */
    @Override
    public void onComplete(Task task) {
        c_2 store = (c_2) this.first;
        synchronized (store.f) {
            store.e.remove((TaskCompletionSource) this.second);
        }
    }

    /**
     * Negates each coefficient of other modulo 929 and adds the result, e.g. 5 becomes 924 and 0
     * stays 0 because (929-0)%929 is 0. Both operands must share an equal field, and a zero other
     * returns this unchanged.
     */
    public TaggedPayload subtract(TaggedPayload other) {
        if (!((od.b_2) this.first).equals((od.b_2) other.first)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) {
            return this;
        }
        od.b_2 field = (od.b_2) other.first;
        int[] product = (int[]) other.second;
        int degree = product.length;
        int[] array = new int[degree];
        for (int i = 0; i < degree; i++) {
            int coefficient = product[i];
            field.getClass();
            array[i] = (929 - coefficient) % 929;
        }
        return add2(new TaggedPayload(field, array));
    }

    /**
     * Walks the integer line between the two points with Bresenham's stepping and counts how often
     * the matrix bit changes along it. Steep lines swap x and y so the loop always advances along
     * the longer axis, and the coordinates are swapped back for each matrix lookup. For example,
     * from (0,0) to (4,1): dx=4, dy=1, error starts at -2, and the visited points are (0,0),
     * (1,0), (2,0) and (3,1). The end point itself is not sampled.
     */
    public int countLineTransitions(uc.p_2 from, uc.p_2 to) {
        int d = (int) from.a;
        int e = (int) from.b;
        int f = (int) to.a;
        int g = (int) to.b;
        ad.b_2 matrix = (ad.b_2) this.first;
        boolean steep = Math.abs(g - e) > Math.abs(f - d);
        if (steep) {
            int temp = d;
            d = e;
            e = temp;
            temp = f;
            f = g;
            g = temp;
        }
        int dx = Math.abs(f - d);
        int dy = Math.abs(g - e);
        int error = -dx / 2;
        int ystep = (e < g) ? 1 : -1;
        int xstep = (d < f) ? 1 : -1;
        int transitions = 0;
        // Seeded with the start point's bit so the first sample cannot count as a transition.
        boolean inBlack = matrix.b(steep ? e : d, steep ? d : e);
        for (int x = d, y = e; x != f; x += xstep) {
            boolean isBlack = matrix.b(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                // Stops early once y has reached the target row and another minor-axis step would
                // overshoot it.
                if (y == g) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }
        return transitions;
    }

    /**
     * Returns a new kind-16 instance whose first is a jb.a_2 built from the arguments and whose
     * second is this instance's current second.
     */
    public TaggedPayload withFilter(mb.m_2 filter, boolean b, boolean other) {
        jb.a_2 root = (jb.a_2) this.second;
        return new TaggedPayload(16, new jb.a_2(filter, b, other), root);
    }

    /**
     * Returns the point 1/(steps+1) of the way from `from` to `to`, e.g. (0,0) to (10,0) with
     * steps 4 gives (2,0).
     */
    public static uc.p_2 interpolate(uc.p_2 from, uc.p_2 to, int steps) {
        float divisor = steps + 1;
        return new uc.p_2(from.a + (to.a - from.a) / divisor, from.b + (to.b - from.b) / divisor);
    }

    /**
     * Each element whose a equals 1 replaces second with a new reader, so the last such element
     * wins. If that reader's construction throws v1.p_2, second is set to null.
     */
    public void bindTypedReader(ArrayList arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (((v1.q_2) arrayList.get(i)).a == 1) {
                v1.q_2 q = (v1.q_2) arrayList.get(i);
                v1.r_2 reader = null;
                try {
                    if (false) {
                        throw (v1.p_2) null;
                    }
                    reader = new v1.r_2(q);
                } catch (v1.p_2 e) {
                }
                this.second = reader;
            }
        }
    }

    /**
     * Caches a result per requested level. A cached value is returned directly; otherwise a cached
     * 0 for any higher level yields 0 without asking the service object. For example, with {12: 0}
     * cached, a request for 10 returns 0 and is stored. The lookup and the compute-and-store run
     * in separate locked blocks, so concurrent misses can both reach the service call.
     */
    public int resolveServiceCode(Context context, com.google.android.gms.common.api.c_2 googleApi) {
        g7.w_2.g(context);
        g7.w_2.g(googleApi);
        int requestedApiLevel = googleApi.a();
        SparseIntArray cache = (SparseIntArray) this.first;
        int result;
        synchronized (cache) {
            result = cache.get(requestedApiLevel, -1);
        }
        if (result != -1) {
            return result;
        }
        cache = (SparseIntArray) this.first;
        synchronized (cache) {
            // Starts at 0 so breaking out on a higher level cached as 0 leaves the result 0; only
            // a full scan sets -1.
            int result2 = 0;
            int i = 0;
            while (true) {
                if (i >= cache.size()) {
                    result2 = -1;
                    break;
                }
                int apiLevel2 = cache.keyAt(i);
                if (apiLevel2 > requestedApiLevel && cache.get(apiLevel2) == 0) {
                    break;
                }
                i++;
            }
            if (result2 == -1) {
                result2 = ((f7.d_2) this.second).c(context, requestedApiLevel);
            }
            cache.put(requestedApiLevel, result2);
            return result2;
        }
    }

    /**
     * A null info logs nothing. Otherwise builds an event carrying the stored billing result and
     * the info and hands it to the stat object. Any Throwable is caught and reported through
     * n1_2.f with the "BillingLogger" tag instead of reaching the caller.
     */
    public void logAcknowledgeEvent(o4_2 acknowledgeFailureInfo) {
        if (acknowledgeFailureInfo == null) {
            return;
        }
        try {
            e5_2 protos$Builder = f5_2.t();
            protos$Builder.e((y4_2) this.first);
            protos$Builder.d();
            f5_2.n((f5_2) protos$Builder.b, acknowledgeFailureInfo);
            g.h0_2 responseCodeStat2 = (g.h0_2) this.second;
            responseCodeStat2.j((f5_2) protos$Builder.b());
        } catch (Throwable refId) {
            n1_2.f("BillingLogger");
        }
    }

    /**
     * Same sequence as the acknowledge event, with the purchase info set through f5_2.o.
     */
    public void logPurchaseEvent(q4_2 purchaseFailureInfo) {
        if (purchaseFailureInfo == null) {
            return;
        }
        try {
            e5_2 protos$Builder = f5_2.t();
            protos$Builder.e((y4_2) this.first);
            protos$Builder.d();
            f5_2.o((f5_2) protos$Builder.b, purchaseFailureInfo);
            g.h0_2 responseCodeStat2 = (g.h0_2) this.second;
            responseCodeStat2.j((f5_2) protos$Builder.b());
        } catch (Throwable refId) {
            n1_2.f("BillingLogger");
        }
    }

    /**
     * Unlike the two methods above, it has no null guard; a null info is passed to f5_2.r inside
     * the try.
     */
    public void logSettingsEvent(i5_2 settingsInfo) {
        try {
            g.h0_2 src = (g.h0_2) this.second;
            e5_2 ownerBuilder = f5_2.t();
            ownerBuilder.e((y4_2) this.first);
            ownerBuilder.d();
            f5_2.r((f5_2) ownerBuilder.b, settingsInfo);
            src.j((f5_2) ownerBuilder.b());
        } catch (Throwable refId) {
            n1_2.f("BillingLogger");
        }
    }

    /**
     * Forwards to the wrapped callback held in first.
     */
    @Override
    public boolean a(k.b_2 actionMode, MenuItem item) {
        return ((k.a_2) this.first).a(actionMode, item);
    }

    /**
     * Packs the call into a Parcel in a fixed order: interface token, the callback binder wrapping
     * the task source, the request from second, then a null binder. It sends the parcel through
     * the service's g with code 2, and the receiver reads the fields in this same order.
     */
    @Override
    public void accept(Object o, Object o1) {
        l7.e_2 owner = (l7.e_2) this.first;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) o1;
        com.google.android.gms.common.internal.a_2 client = (l7.f_2) o;
        l7.d_2 callback = new l7.d_2(owner, taskCompletionSource);
        b8.a_2 service = (l7.c_2) client.j();
        l7.a_2 request = (l7.a_2) this.second;
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(service.c);
        int parcelHelperFlag = x7.a_2.a;
        parcel.writeStrongBinder(callback);
        x7.a_2.b(parcel, request);
        parcel.writeStrongBinder(null);
        service.g(parcel, 2);
    }

    /**
     * Adds coefficientwise with field.a after aligning the lowest degrees. The longer array is
     * kept as firstCoefficients and its extra high-degree entries are copied unchanged. For
     * lengths 4 and 2, lengthDiff is 2: sum[0..1] copy the long array, and sum[2] and sum[3] add
     * short[0] and short[1]. The constructor then strips any leading zeros the sum produced.
     */
    public TaggedPayload add2(TaggedPayload other) {
        od.b_2 field = (od.b_2) this.first;
        if (!field.equals((od.b_2) other.first)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] firstCoefficients = (int[]) this.second;
        int[] secondCoefficients = (int[]) other.second;
        if (firstCoefficients.length <= secondCoefficients.length) {
            int[] temp = firstCoefficients;
            firstCoefficients = secondCoefficients;
            secondCoefficients = temp;
        }
        int[] sumDiff = new int[firstCoefficients.length];
        int lengthDiff = firstCoefficients.length - secondCoefficients.length;
        System.arraycopy(firstCoefficients, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < firstCoefficients.length; i++) {
            sumDiff[i] = field.a(secondCoefficients[i - lengthDiff], firstCoefficients[i]);
        }
        return new TaggedPayload(field, sumDiff);
    }

    /**
     * Appends "name=value" to the kind-8 field list; a null value prints as "null" through
     * String.valueOf.
     */
    public void appendField(Object value, String name) {
        int length = name.length();
        String valueOf = String.valueOf(value);
        String entry = a0.i.s(new StringBuilder(length + 1 + valueOf.length()), name, "=", valueOf);
        ((ArrayList) this.first).add(entry);
    }

    /**
     * Links the entry after the current tail through its c field, or makes it both head and tail
     * on an empty queue. A head without a tail is an inconsistent state and throws. notifyAll
     * wakes threads waiting on this instance's monitor.
     */
    public synchronized void enqueue(mf.i entry) {
        mf.i curTail = (mf.i) this.second;
        if (curTail != null) {
            curTail.c = entry;
            this.second = entry;
        } else if (((mf.i) this.first) == null) {
            this.second = entry;
            this.first = entry;
        } else {
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    /**
     * Handles a=0 by returning the constant term and a=1 by summing every coefficient. Other
     * values use Horner's rule with field operations, result = result*a + next. For example, [2,3]
     * (2x+3) at a=5 gives 2*5+3 = 13 before any reduction by the field.
     */
    public int evaluate(int a) {
        od.b_2 field = (od.b_2) this.first;
        int[] coefficients = (int[]) this.second;
        if (a == 0) {
            return coefficientAt(0);
        }
        int length = coefficients.length;
        if (a == 1) {
            int result2 = 0;
            for (int j = 0; j < length; j++) {
                int coefficient = coefficients[j];
                result2 = field.a(result2, coefficient);
            }
            return result2;
        }
        int result = coefficients[0];
        for (int i = 1; i < length; i++) {
            result = field.a(field.c(a, result), coefficients[i]);
        }
        return result;
    }

    @Override
    public boolean f(k.b_2 actionMode, Menu menu) {
        return ((k.a_2) this.first).f(actionMode, menu);
    }

    /**
     * Calls q0.h0_2.c on the delegate's Q view before forwarding to the wrapped callback.
     */
    @Override
    public boolean j(k.b_2 actionMode, Menu menu) {
        ViewGroup subDecor = ((g.b0_2) this.second).Q;
        WeakHashMap viewMap = u0_2.a;
        q0.h0_2.c(subDecor);
        return ((k.a_2) this.first).j(actionMode, menu);
    }

    /**
     * Forwards the finish first, then updates the delegate in order. It removes callback N from
     * the decor view when M is set, and cancels any previous animator in O. It starts a new
     * animator for L with a completion listener and stores it in O so a later call can cancel it.
     * It then reports mode K as finished, clears K, calls q0.h0_2.c on Q, and finally J.
     */
    @Override
    public void n(k.b_2 actionMode) {
        ((k.a_2) this.first).n(actionMode);
        g.b0_2 delegate = (g.b0_2) this.second;
        if (delegate.M != null) {
            delegate.B.getDecorView().removeCallbacks(delegate.N);
        }
        if (delegate.L != null) {
            e1_2 previousAnimator = delegate.O;
            if (previousAnimator != null) {
                previousAnimator.b();
            }
            e1_2 fadeOut = u0_2.a(delegate.L);
            fadeOut.a(0.0F);
            delegate.O = fadeOut;
            fadeOut.d(new g.t_2(this, 2));
        }
        ((g.n_2) delegate.D).onSupportActionModeFinished(delegate.K);
        delegate.K = null;
        ViewGroup subDecor = delegate.Q;
        WeakHashMap viewMap = u0_2.a;
        q0.h0_2.c(subDecor);
        delegate.J();
    }

    /**
     * Delegates parsing to first, then applies the key list from second only when that list is
     * non-null and non-empty.
     */
    @Override
    public Object g(Uri uri, w1.j_2 input) throws IOException {
        d2.q_2 result = (d2.q_2) ((m2.p_2) this.first).g(uri, input);
        List keys = (List) this.second;
        if (!(keys == null || keys.isEmpty())) {
            result = (d2.q_2) result.a(keys);
        }
        return result;
    }

    /**
     * Keeps only the changes whose a matches eventType under v.e_2.a and sorts them with a
     * comparator bound to this instance. Events are emitted change by change in that order, and
     * for each change once per registration whose g accepts eventType. For changes not matching
     * types 5 or 1, the value field is recomputed from snap's index before creator.b builds the
     * event against the view in first.
     */
    public void collectEvents(ArrayList events,
                       int eventType,
                       ArrayList changes,
                       List registrations,
                       mb.m_2 snap) {
        ArrayList filteredChanges = new ArrayList();
        for (Object otherObject : changes) {
            jb.c_2 tempChange = (jb.c_2) otherObject;
            if (v.e_2.a(tempChange.a, eventType)) {
                filteredChanges.add(tempChange);
            }
        }
        Collections.sort(filteredChanges, new jb.f_2(this));
        for (Object changeObject : filteredChanges) {
            jb.c_2 change = (jb.c_2) changeObject;
            for (eb.f_2 creator : (List<eb.f_2>) registrations) {
                if (creator.g(eventType)) {
                    jb.c_2 eventData = change;
                    if (!v.e_2.a(eventData.a, 5) && !v.e_2.a(eventData.a, 1)) {
                        jb.c_2 change1 = eventData;
                        mb.c_2 key1 = change1.d;
                        mb.s_2 value1 = change1.b.a;
                        mb.l_2 defValue = (mb.l_2) this.second;
                        mb.l_2 snap1 = snap.c;
                        // The snapshot's index must be mb.n_2.a or the index stored in second; any
                        // other index throws.
                        if (!(snap1.equals(mb.n_2.a) || snap1.equals(defValue))) {
                            throw new IllegalArgumentException("Index not available in IndexedNode!");
                        }
                        snap.b();
                        mb.c_2 value;
                        // With index mb.m_2.d the value comes straight from snap.a; otherwise it
                        // is looked up in snap.b by a probe holding key and node, and is null when
                        // absent.
                        if (g7.w_2.k(snap.b, mb.m_2.d)) {
                            value = snap.a.l(key1);
                        } else {
                            bb.f_2 map = snap.b;
                            mb.q_2 tmpIndexedNode = new mb.q_2(key1, value1);
                            mb.q_2 tmp = (mb.q_2) map.a.t(tmpIndexedNode);
                            if (tmp != null) {
                                value = tmp.a;
                            } else {
                                value = null;
                            }
                        }
                        eventData = new jb.c_2(change1.a, change1.b, change1.d, value, change1.c);
                    }
                    events.add(creator.b(eventData, (jb.h) this.first));
                }
            }
        }
    }

    /**
     * An array of length 1 such as [0] has degree 0.
     */
    public int getDegree() {
        return ((int[]) this.second).length - 1;
    }

    /**
     * Returns the exact slot if filled; otherwise searches outward up to 4 slots, trying the
     * earlier slot before the later one at each distance. For key index 10 the order is 9, 11, 8,
     * 12 and so on up to 6 and 14, else null. The key itself must map inside the table.
     */
    public r1_2 findNearestEntry(int key) {
        r1_2[] table = (r1_2[]) this.second;
        r1_2 curEntry = table[toIndex(key)];
        if (curEntry != null) {
            return curEntry;
        }

        for (int i = 1; i < 5; i++) {
            int before = toIndex(key) - i;
            if (before >= 0) {
                r1_2 nearBefore = table[before];
                if (nearBefore != null) {
                    return nearBefore;
                }
            }
            int after = toIndex(key) + i;
            if (after < table.length) {
                r1_2 nearAfter = table[after];
                if (nearAfter != null) {
                    return nearAfter;
                }
            }
        }
        return null;
    }

    /**
     * Coefficients run highest degree first, so degree d sits at length-1-d; for [3,1], degree 0
     * returns 1.
     */
    public int coefficientAt(int degree) {
        int[] coefficients = (int[]) this.second;
        return coefficients[(coefficients.length - 1) - degree];
    }

    public int toIndex(int key) {
        return key - ((nd.b_2) this.first).h;
    }

    /**
     * Returns filter.a.a only when filter.b is set, otherwise null.
     */
    public mb.s_2 resolveNode() {
        jb.a_2 filter = (jb.a_2) this.second;
        if (filter.b) {
            return filter.a.a;
        }
        return null;
    }

    /**
     * Multiplies each coefficient by d with field.c. A factor of 0 returns field.c, the same value
     * multiply returns for a zero operand, and a factor of 1 returns this unchanged.
     */
    public TaggedPayload scale(int d) {
        int[] coefficients = (int[]) this.second;
        od.b_2 field = (od.b_2) this.first;
        if (d == 0) {
            return field.c;
        }
        if (d == 1) {
            return this;
        }
        int size = coefficients.length;
        int[] product = new int[size];
        for (int i = 0; i < size; i++) {
            product[i] = field.c(coefficients[i], d);
        }
        return new TaggedPayload(field, product);
    }

    /**
     * Convolves the two coefficient arrays, accumulating each pairwise product into index i+j with
     * field.a. For example, [1,1]*[1,2] gives [1, 1*2+1*1, 2] = [1,3,2] before any field
     * reduction. The product has length aLength+bLength-1.
     */
    public TaggedPayload multiply(TaggedPayload other) {
        od.b_2 field = (od.b_2) this.first;
        if (!field.equals((od.b_2) other.first)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero() || other.isZero()) {
            return field.c;
        }
        int[] aCoefficients = (int[]) this.second;
        int aLength = aCoefficients.length;
        int[] bCoefficients = (int[]) other.second;
        int bLength = bCoefficients.length;
        int[] product = new int[(aLength + bLength) - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                int idx = i + j;
                product[idx] = field.a(product[idx], field.c(aCoeff, bCoefficients[j]));
            }
        }
        return new TaggedPayload(field, product);
    }

    /**
     * Posts the callback to the stored handler: a b of 0 delivers the result's typeface, any other
     * value delivers b as the failure reason.
     */
    public void dispatchResult(n0.d_2 result) {
        Handler handler2 = (Handler) this.second;
        d7.i callback = (d7.i) this.first;
        if (result.b == 0) {
            Typeface typeface = result.a;
            handler2.post(new la.b_2(26, callback, typeface));
            return;
        }
        int reason = result.b;
        handler2.post(new androidx.emoji2.text.j_2(callback, reason, 4));
    }

    /**
     * Returns the head without blocking, or null when empty. It clears the tail once the last
     * entry is removed so enqueue takes its empty-queue branch.
     */
    public synchronized mf.i poll() {
        mf.i tempHead = (mf.i) this.first;
        if (tempHead != null) {
            mf.i newHead = (mf.i) tempHead.c;
            this.first = newHead;
            if (newHead == null) {
                this.second = null;
            }
        }
        return tempHead;
    }

    /**
     * Records the key once in the ordered list and lazily creates its handler list. The list
     * itself is returned, so callers add to it outside this lock.
     */
    public synchronized List getOrAddList(String eventUtil) {
        if (!((ArrayList) this.first).contains(eventUtil)) {
            ((ArrayList) this.first).add(eventUtil);
        }
        List<g6.d_2> indirectList = (List<g6.d_2>) ((HashMap) this.second).get(eventUtil);
        if (indirectList == null) {
            indirectList = new ArrayList<g6.d_2>();
            ((HashMap) this.second).put(eventUtil, indirectList);
        }
        return indirectList;
    }

    /**
     * Scans keys in first-seen order and collects each handler's b whose a is a supertype of
     * eventLocation and whose b is a subtype of eventType. Duplicates are skipped with a linear
     * contains check, so the first occurrence keeps its position.
     */
    public synchronized ArrayList findAssignable(Class eventLocation, Class eventType) {
        ArrayList<Object> eventsToDispatch = new ArrayList<Object>();
        int i = 0;
        for (int size = ((ArrayList) this.first).size(); i < size; ++i) {
            String eventLocationKey = (String) ((ArrayList) this.first).get(i);
            List<g6.d_2> eventHandlers = (List<g6.d_2>) ((HashMap) this.second).get(eventLocationKey);
            if (eventHandlers == null) {
                continue;
            }
            for (g6.d_2 segment : eventHandlers) {
                boolean matches = segment.a.isAssignableFrom(eventLocation) && eventType.isAssignableFrom(segment.b);
                if (matches && !eventsToDispatch.contains(segment.b)) {
                    eventsToDispatch.add(segment.b);
                }
            }
        }
        return eventsToDispatch;
    }

    public String getStringResource(String key) {
        String resPackageName = (String) this.second;
        Resources resources = (Resources) this.first;
        int resId = resources.getIdentifier(key, "string", resPackageName);
        // getIdentifier returns 0 when no string of that name exists in the package.
        if (resId == 0) {
            return null;
        }
        return resources.getString(resId);
    }

    /**
     * Checks x against matrix.a and y against matrix.b, both bounds exclusive at the top.
     */
    public boolean isInBounds(uc.p_2 p) {
        ad.b_2 matrix = (ad.b_2) this.first;
        return p.a >= 0.0f && p.a < (float) matrix.a && p.b > 0.0f && p.b < (float) matrix.b;
    }

    /**
     * Valid only because the constructor strips leading zeros: only the zero polynomial keeps 0 as
     * its first coefficient.
     */
    public boolean isZero() {
        return ((int[]) this.second)[0] == 0;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8: {
                StringBuilder builder = new StringBuilder(100);
                builder.append(this.second.getClass().getSimpleName());
                builder.append('{');
                ArrayList fields = (ArrayList) this.first;
                int size = fields.size();
                for (int i = 0; i < size; i++) {
                    builder.append((String) fields.get(i));
                    if (i < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            case 25: {
                // The formatter is closed by try-with-resources after its text is read. Each row
                // shows the slot index and the entry's f and e values, or blanks for an empty
                // slot.
                try (Formatter formatter = new Formatter()) {
                    r1_2[] table = (r1_2[]) this.second;
                    int row = 0;
                    for (r1_2 entry : table) {
                        if (entry == null) {
                            formatter.format("%3d:    |   %n", Integer.valueOf(row));
                            row++;
                        } else {
                            formatter.format("%3d: %3d|%3d%n", Integer.valueOf(row), Integer.valueOf(entry.f),
                                    Integer.valueOf(entry.e));
                            row++;
                        }
                    }
                    return formatter.toString();
                }
            }
            // Prints terms from highest degree down and skips zero terms. A coefficient of 1 is
            // omitted except for the constant. For example, [3,0,1] prints "3x^2 + 1".
            case 27: {
                StringBuilder builder = new StringBuilder(getDegree() * 8);
                for (int degree = getDegree(); degree >= 0; degree--) {
                    int coefficient = coefficientAt(degree);
                    if (coefficient != 0) {
                        if (coefficient < 0) {
                            builder.append(" - ");
                            coefficient = -coefficient;
                        } else if (builder.length() > 0) {
                            builder.append(" + ");
                        }
                        if (degree == 0 || coefficient != 1) {
                            builder.append(coefficient);
                        }
                        if (degree != 0) {
                            if (degree == 1) {
                                builder.append('x');
                            } else {
                                builder.append("x^");
                                builder.append(degree);
                            }
                        }
                    }
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * A leaf node appends its g(2) text to the hash builder after calling c and moving d into c.
     * Once the buffer exceeds config.a, b() is called unless a(d) is non-empty and ends with
     * mb.c_2.d. A children node is walked with an mb.g_2 visitor; an empty node and any other node
     * type throw.
     */
    public static void updateHash(mb.s_2 node, mb.h newHash) {
        if (node.j()) {
            mb.s_2 leafChild = (mb.o_2) node;
            newHash.c();
            newHash.c = newHash.d;
            newHash.a.append(leafChild.g(2));
            newHash.e = true;
            hb.f_2 config = newHash.h;
            config.getClass();
            if (newHash.a.length() > config.a) {
                if (newHash.a(newHash.d).isEmpty() || !newHash.a(newHash.d).t().equals(mb.c_2.d)) {
                    newHash.b();
                }
            }
        } else if (node.isEmpty()) {
            throw new IllegalArgumentException("Can't calculate hash on empty node!");
        } else if (node instanceof mb.f_2) {
            ((mb.f_2) node).f(new mb.g_2(newHash), true);
        } else {
            throw new IllegalStateException("Expected children node, but got: " + node);
        }
    }

    /**
     * Moves each coordinate one unit away from (p1, p2), e.g. p=(3,5) with (4,4) becomes (2,6); a
     * coordinate equal to the reference moves up by one.
     */
    public static uc.p_2 nudgeAwayFrom(uc.p_2 p0, float p1, float p2) {
        return new uc.p_2(p0.a < p1 ? p0.a - 1.0f : p0.a + 1.0f,
                p0.b < p2 ? p0.b - 1.0f : p0.b + 1.0f);
    }
}
