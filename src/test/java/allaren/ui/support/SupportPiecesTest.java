/*
 * Robolectric tests, run through AppTestCase, that pin exact behaviour of small support classes.
 * Each test builds its inputs in place, using hand-written fakes that record calls or return fixed
 * answers, and then asserts exact values, call orders and exceptions.
 */
package allaren.ui.support;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import telnefen.privacyprotector.camblocker.AppTestCase;
import telnefen.privacyprotector.camblocker.receiver.GarbageCollectorAlarmReceiver;
import telnefen.privacyprotector.camblocker.services.NotificationService;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SupportPiecesTest extends AppTestCase {

    /**
     * Records begin and clear into a shared log so call order across both requests can be checked;
     * running, complete and resourceSet are set by the test to steer the coordinator.
     */
    static class FakeRequest implements Request {
        final String name;
        final List<String> log;
        boolean running, complete, resourceSet;
        FakeRequest(String name, List<String> log) { this.name = name; this.log = log; }
        public void begin() { log.add(name + ".begin"); running = true; }
        public void clear() { log.add(name + ".clear"); }
        public void pause() { }  public void release() { }
        public boolean isRunning() { return running; }
        public boolean isComplete() { return complete; }
        public boolean isResourceSet() { return resourceSet; }
        public boolean isCancelled() { return false; }
    }

    /**
     * Parent coordinator fake: canSet decides its canSetImage answer, and failed keeps every
     * request it is told has failed.
     */
    static class FakeParent implements RequestCoordinator {
        boolean canSet = true, anySet;
        final List<Request> failed = new ArrayList<>();
        public boolean canSetImage(Request r) { return canSet; }
        public boolean canNotifyStatusChanged(Request r) { return true; }
        public boolean isAnyResourceSet() { return anySet; }
        public void onRequestFailed(Request r) { failed.add(r); }
    }

    @Test
    public void coordinatorRules() {
        List<String> log = new ArrayList<>();
        FakeRequest primary = new FakeRequest("primary", log), thumb = new FakeRequest("thumb", log);
        FakeParent parent = new FakeParent();
        ThumbnailRequestCoordinator c = new ThumbnailRequestCoordinator(parent);
        c.setRequests(primary, thumb);
        c.begin();
        // The repeat begin must log nothing, since both requests already report running; the
        // thumbnail begins before the primary, and clear keeps that order.
        c.begin();
        c.clear();
        assertEquals(asList("thumb.begin", "primary.begin", "thumb.clear", "primary.clear"), log);

        // Either request may set its image while neither has a resource, and a thumbnail resource
        // does not block the primary.
        assertTrue(c.canSetImage(primary) && c.canSetImage(thumb));
        thumb.resourceSet = true;
        assertTrue(c.canSetImage(primary));
        primary.resourceSet = true;
        // Once the primary has its resource the thumbnail may not set one, and a parent that
        // refuses overrides the coordinator for the primary as well.
        assertFalse(c.canSetImage(thumb));
        parent.canSet = false;
        assertFalse(c.canSetImage(primary));

        log.clear();
        // A failed thumbnail is neither forwarded to the parent nor clears anything.
        c.onRequestFailed(thumb);
        assertTrue(parent.failed.isEmpty() && log.isEmpty());
        // A failed primary reports the coordinator itself to the parent and clears the thumbnail.
        c.onRequestFailed(primary);
        assertEquals(Collections.singletonList(c), parent.failed);
        assertEquals(Collections.singletonList("thumb.clear"), log);
        // With the thumbnail complete, another primary failure leaves it uncleared, so the log
        // stays at one entry.
        thumb.complete = true;
        c.onRequestFailed(primary);
        assertEquals(1, log.size());
    }

    @Test
    public void redNodeCopyAndSize() {
        RedNode<String, Integer> a = new RedNode<>("a", 1), c = new RedNode<>("c", 3);
        RedNode<String, Integer> b = new RedNode<>("b", 2, a, c);
        // A node with no children has size 1; b with two leaves has 1 + 1 + 1 = 3.
        assertEquals(1, a.size());
        assertEquals(3, b.size());
        // Null arguments to copy keep the node's own key, value and both children.
        AbstractNode<String, Integer> same = b.copy(null, null, null, null);
        assertEquals(asList("b", 2, a, c), asList(same.getKey(), same.getValue(), same.left(), same.right()));
        // Replacing the left child with the empty node keeps c on the right, so the size is 1 + 0
        // + 1 = 2, and the copy stays RED.
        AbstractNode<String, Integer> other = b.copy("x", 9, Nodes.emptyNode(), null);
        assertEquals(asList("x", 9, 2, Color.RED), asList(other.getKey(), other.getValue(), other.size(), other.getColor()));
    }

    @Test
    public void valuesViewFollowsEntryOrder() {
        // The middle entry holds a null value, to check that nulls come through in order while
        // contains(null) still answers false.
        final List<Map.Entry<String, String>> entries = asList(
                new SimpleEntry<>("k1", "one"), new SimpleEntry<>("k2", null), new SimpleEntry<>("k3", "three"));
        // Only entrySet is overridden, as an index-backed list; the values view is built over
        // those entries.
        ImmutableValuesCollection<String, String> values = new ImmutableValuesCollection<>(new ImmutableMap<String, String>() {
            public ImmutableCollection<Map.Entry<String, String>> entrySet() {
                return new ImmutableList<Map.Entry<String, String>>() {
                    public Map.Entry<String, String> get(int i) { return entries.get(i); }
                    public int size() { return entries.size(); }
                    public boolean isPartialView() { return false; }
                };
            }
        });
        assertEquals(asList("one", null, "three"), new ArrayList<>(values));
        assertEquals(3, values.size());
        assertTrue(values.contains("three"));
        // Keys are not found among the values, and the null value at k2 is not reported as
        // contained.
        assertFalse(values.contains("k1") || values.contains(null));
        assertEquals("three", values.asList().get(2));
        // The values iterator rejects remove with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> values.iterator().remove());
    }

    @Test
    public void viewStateContainsAndEligible() {
        Path held = new Path(), missing = new Path();
        ViewCache cache = new ViewCache(new NodeView(Collections.singletonList(held)));
        Snapshot empty = new Snapshot(Collections.<Path>emptyList());
        // A state built with (true, false) contains every path and is eligible even for an empty
        // snapshot.
        ViewState open = new ViewState(cache, true, false);
        assertTrue(open.contains(missing) && open.isEligible(empty));
        // Both other flag pairs limit contains to the cached node's paths and make eligibility
        // depend on the snapshot's order: held first passes, held second fails.
        for (ViewState s : new ViewState[]{new ViewState(cache, true, true), new ViewState(cache, false, false)}) {
            assertTrue(s.contains(held));
            assertFalse(s.contains(missing) || s.isEligible(empty));
            assertTrue(s.isEligible(new Snapshot(asList(held, missing))));
            assertFalse(s.isEligible(new Snapshot(asList(missing, held))));
        }
    }

    /**
     * Target subclass with fixed answers that responds to every event type and matches only
     * itself, so only Target's own request bookkeeping is exercised.
     */
    static class FakeTarget extends Target {
        public Target copyFor(QuerySpec spec) { return this; }
        public DataEvent createEvent(Change change, QuerySpec spec) { return null; }
        public void fireCancelEvent(DatabaseError error) { }  public void fireEvent(DataEvent event) { }
        public QuerySpec getQuerySpec() { return null; }
        public boolean isSameListener(Target other) { return other == this; }
        public boolean respondsTo(ViewEvent.Type type) { return true; }
    }

    @Test
    public void targetTakesOneTrackerUntilCleared() {
        RequestTracker tracker = new RequestTracker();
        FakeTarget target = new FakeTarget();
        target.setRequest(tracker);
        // The target is added to the tracker's set by hand so the test can check that clearRequest
        // takes it out again.
        tracker.targets.add(target);
        // A target already tied to one tracker rejects a second one with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> target.setRequest(new RequestTracker()));
        target.clearRequest();
        // Clearing cancels the target and removes it from the tracker's targets.
        assertTrue(target.isCancelled() && tracker.targets.isEmpty());
        // After clearing, even the same tracker is refused, so a cleared target cannot be reused.
        assertThrows(IllegalArgumentException.class, () -> target.setRequest(tracker));
        FakeTarget unattached = new FakeTarget();
        // Clearing a target that never had a tracker still marks it cancelled and does not throw.
        unattached.clearRequest();
        assertTrue(unattached.isCancelled());
    }

    @Test
    public void matchParentWidgetIsPinnedToMargins() {
        ContainerNode container = new ContainerNode();
        container.setHorizontalBounds(0, 400);
        container.setVerticalBounds(0, 300);
        ViewNode w = new ViewNode();
        w.dimensionBehaviours[0] = w.dimensionBehaviours[1] = ViewNode.DimensionBehaviour.MATCH_PARENT;
        w.leftAnchor.margin = w.rightAnchor.margin = 16;
        w.topAnchor.margin = 10;
        w.bottomAnchor.margin = 20;
        w.baselineDistance = 5;
        SolverSystem system = new SolverSystem();
        // Horizontal: left 0 + 16 = 16, right 400 - 16 = 384; vertical: top 0 + 10 = 10, bottom
        // 300 - 20 = 280; both modes become 2.
        WidgetMeasurer.measureMatchParent(container, system, w);
        assertEquals(asList(16, 384, 10, 280, 2, 2), asList(w.left, w.right, w.top, w.bottom, w.horizontalMode, w.verticalMode));
        // Equalities come out as left, right, top, bottom, then the baseline at top 10 +
        // baselineDistance 5 = 15.
        assertEquals(asList(16, 384, 10, 280, 15), new ArrayList<>(system.equalities.values()));

        ViewNode gone = new ViewNode();
        gone.dimensionBehaviours[1] = ViewNode.DimensionBehaviour.MATCH_PARENT;
        gone.visibility = 8;
        container.dimensionBehaviours[1] = ViewNode.DimensionBehaviour.WRAP_CONTENT;
        SolverSystem s = new SolverSystem();
        // A gone widget in a container that wraps content vertically gets nothing pinned, and
        // verticalMode keeps -1.
        WidgetMeasurer.measureMatchParent(container, s, gone);
        assertTrue(gone.verticalMode == -1 && s.equalities.isEmpty());
        container.dimensionBehaviours[1] = ViewNode.DimensionBehaviour.FIXED;
        // With a fixed container the gone widget is pinned to the full height, top 0, bottom 300
        // and baseline 0, while its FIXED horizontal dimension keeps mode -1.
        WidgetMeasurer.measureMatchParent(container, s, gone);
        assertEquals(asList(-1, 2), asList(gone.horizontalMode, gone.verticalMode));
        assertEquals(asList(0, 300, 0), new ArrayList<>(s.equalities.values()));
        gone.visibility = 0;
        s = new SolverSystem();
        // Visible again, with no margins and no baseline distance, only two equalities are added,
        // one fewer than while it was gone.
        WidgetMeasurer.measureMatchParent(container, s, gone);
        assertEquals(2, s.equalities.size());

    }

    @Test
    public void tintStateMergesAndCopies() {
        // A state built with no source starts with the default tint mode and reports only its own
        // changing flags.
        TintDrawableState state = new TintDrawableState(null);
        assertEquals(TintedDrawable.DEFAULT_TINT_MODE, state.tintMode);
        state.changingFlags = 0b01;
        assertEquals(0b01, state.getChangingConfigurations());
        state.wrappedState = new Drawable.ConstantState() {
            public Drawable newDrawable() { return null; }
            public int getChangingConfigurations() { return 0b10; }
        };
        state.tintList = ColorStateList.valueOf(0xff00ff00);
        // The copy shares the wrapped state and tint list objects instead of duplicating them.
        TintDrawableState copy = new TintDrawableState(state);
        assertTrue(copy.wrappedState == state.wrappedState && copy.tintList == state.tintList);
        // The copy reports its copied flags merged with the wrapped state's: 0b01 | 0b10 = 0b11.
        assertEquals(0b11, copy.getChangingConfigurations());
    }

    @Test
    public void columnReaderAndConstantValue() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "count"});
        cursor.addRow(new Object[]{"a", 7});
        cursor.addRow(new Object[]{"b", 42});
        // Position 1 is the second row, so reading count yields 42, not 7.
        cursor.moveToPosition(1);
        assertEquals(42, (int) new IntegerColumnReader().read(cursor, "count"));
        // A column not in the cursor fails with IllegalArgumentException rather than yielding a
        // default.
        assertThrows(IllegalArgumentException.class, () -> new IntegerColumnReader().read(cursor, "missing"));

        Object value = new Object();
        Function constant = ConstantValue.of(value);
        // The stored object itself is returned when applied to a fresh Scope.
        assertSame(value, constant.apply(new Scope()));
        // A null constant ends in NullPointerException by the time it is applied.
        assertThrows(NullPointerException.class, () -> ConstantValue.of(null).apply(new Scope()));
    }

    @Test
    public void permissionCheckBranches() {
        String pkg = app().getPackageName(), camera = Manifest.permission.CAMERA;
        int pid = Process.myPid(), uid = Process.myUid();
        // Before any grant the camera permission is denied.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionChecker.checkOwnPermission(app(), camera));
        shadowOf(app()).grantPermissions(camera, Manifest.permission.INTERNET);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionChecker.checkOwnPermission(app(), Manifest.permission.INTERNET));
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionChecker.checkOwnPermission(app(), camera));

        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_CAMERA, uid, pkg, AppOpsManager.MODE_IGNORED);
        // With the permission granted but the camera app op set to ignored, the check returns -2
        // instead of GRANTED.
        assertEquals(-2, PermissionChecker.checkOwnPermission(app(), camera));
        shadowOf(app().getPackageManager()).setPackagesForUid(uid, pkg);
        // With a null package the result follows the packages listed for the uid: with this app
        // listed, the ignored op gives -2 again.
        assertEquals(-2, PermissionChecker.checkPermissionOp(app(), camera, pid, uid, null));
        shadowOf(app().getPackageManager()).setPackagesForUid(uid);
        // With no packages for the uid, the result is PERMISSION_DENIED.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionChecker.checkPermissionOp(app(), camera, pid, uid, null));
    }

    @Test
    public void objectsAndSetsEqualityAndHashing() {
        // equal is null-safe and compares with equals, so two distinct "ab" strings match.
        assertTrue(Objects.equal(null, null) && Objects.equal("ab", new String("ab")));
        assertFalse(Objects.equal(null, "a") || Objects.equal("a", null));
        // hashAll matches Arrays.hashCode element by element, nulls included, and a null array
        // hashes to 0.
        assertEquals(Arrays.hashCode(new Object[]{"a", null, 3}), Objects.hashAll("a", null, 3));
        assertEquals(0, Objects.hashAll((Object[]) null));

        TreeSet<String> tree = new TreeSet<>(asList("a", "b"));
        // Set equality ignores implementation and order: a TreeSet equals a HashSet holding the
        // same elements.
        assertTrue(Sets.equalsImpl(tree, tree) && Sets.equalsImpl(tree, new HashSet<>(asList("b", "a"))));
        // Each of these must be unequal: a different element, fewer elements, a List with the same
        // elements, a null element, and an element of another type.
        for (Object other : new Object[]{new HashSet<>(asList("a", "c")), Collections.singleton("a"),
                asList("a", "b"), new HashSet<>(asList("a", null)), new HashSet<>(asList("a", 1))}) {
            assertFalse(String.valueOf(other), Sets.equalsImpl(tree, other));
        }
        // Element hashes are summed with null counted as 0: 1 + 2 + 0 = 3.
        assertEquals(3, Sets.hashCodeImpl(new HashSet<>(asList(1, 2, null))));
        // The sum wraps without error: Integer.MAX_VALUE + 1 overflows to Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, Sets.hashCodeImpl(new HashSet<>(asList(Integer.MAX_VALUE, 1))));
    }

    @Test
    public void motionEventSourceNeedsAllBits() {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // A touchscreen source contains the pointer class bits, so both checks pass.
        assertTrue(MotionEventSources.isFromSource(event, InputDevice.SOURCE_TOUCHSCREEN)
                && MotionEventSources.isFromSource(event, InputDevice.SOURCE_CLASS_POINTER));
        // Mouse shares the pointer class but has a device bit the touchscreen lacks, so one
        // missing bit makes the check fail.
        assertFalse(MotionEventSources.isFromSource(event, InputDevice.SOURCE_MOUSE));
    }

    @Test
    public void listenerAndAlarmReceiverAreDeclared() throws Exception {
        PackageManager pm = app().getPackageManager();
        ComponentName listener = new ComponentName(app(), NotificationService.class);
        // The listener service must require the notification listener bind permission, which the
        // system needs before it binds the service.
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, pm.getServiceInfo(listener, 0).permission);
        Intent bind = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app().getPackageName());
        // The service must also answer the listener service interface intent within this package.
        assertEquals(NotificationService.class.getName(), pm.queryIntentServices(bind, 0).get(0).serviceInfo.name);
        // Creating the service and binding it must return a binder.
        assertNotNull(Robolectric.buildService(NotificationService.class, bind).create().get().onBind(bind));

        ComponentName gc = new ComponentName(app(), GarbageCollectorAlarmReceiver.class);
        assertNotNull(pm.getReceiverInfo(gc, 0));
        // The alarm receiver must be declared, and one onReceive call must complete without
        // throwing.
        new GarbageCollectorAlarmReceiver().onReceive(app(), new Intent().setComponent(gc));
    }
}
