/*
 * Builds the menus of the feature tree and answers per-index questions about the level now shown.
 * Static state is shared by every instance: allFeatures (the settable features loaded from
 * FeatureManager.features, with sub-feature lists filled level by level), the call counts, and a
 * pending path of submenu indices. Each instance keeps visibleFeatures, the entries of its current
 * level that pass canBeInMenu for its navigator type, and menuIds, the index path to that level.
 * Most accessors take an index into visibleFeatures and throw IllegalArgumentException when it is
 * too large; visibleFeatures starts null, so getFeatureNames or refreshVisibleFeatures must run
 * first.
 */
package com.jalreto.mcclient.gui.features;

import com.jalreto.features.AppUtils;
import com.jalreto.features.FeatureCommand;
import com.jalreto.features.FeatureManager;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.sip.ConnectionStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FeaturesMenuHelper {
    private static final String INVALID_ID_MESSAGE = "Wrong id: this instance of FeaturesMenuHelper didn't add a item with this id";

    /**
     * Top-level settable features shared by all instances; null until loaded and set back to null
     * by clearCache when FeatureManager reports a reload.
     */
    private static List allFeatures;
    private static ArrayList cache;

    /**
     * stores ids of expanded features (submenus that lead to current submenu)
     */
    private static ArrayList pendingIds;

    /**
     * Set from outside through setCallCounts; in-call navigators test each feature's in-call code
     * against these two counts.
     */
    private static int activeCallsNum;
    private static int parkedCallsNum;

    private static final boolean VERBOSE = false;

    private static final String TAG = "FeaturesMenuHelper";
    /**
     * Decides which filter canBeInMenu applies: main-screen versus in-call.
     */
    private final NavigatorType navigatorType;
    /**
     * visible features of currently rendered menu
     */
    private ArrayList visibleFeatures;
    /**
     * Feature whose submenu is shown; null means the top level, which getFeatureNames checks
     * before reusing visibleFeatures.
     */
    private FeatureCommand currentFeature;
    /**
     * counters that point at the currently rendered menu, used for navigation
     */
    private ArrayList menuIds = new ArrayList(4);

    /**
     * Clears the shared state when FeatureManager.featuresLoaded is set, resetting the flag so
     * only the first constructor after a load does so, then loads features if none are held. A
     * load exception is only logged.
     */
    public FeaturesMenuHelper(NavigatorType navigatorType, boolean force) {
        this.navigatorType = navigatorType;

        if (FeatureManager.featuresLoaded) {
            FeatureManager.featuresLoaded = false;
            clearCache();
        }

        if (allFeatures == null) {
            try {
                loadFeatures();
            } catch (Exception ex) {
                AppUtils.log(TAG, ex);
            }

            cache = null;
        }

        // getFeatureNames fills visibleFeatures with the top level first, because rebuildMenu
        // walks its saved path from that list.
        if (force && (navigatorType == NavigatorType.MAIN_SCREEN_NAVIGATOR)) {
            getFeatureNames();
            rebuildMenu();
        }
    }

    /**
     * Gives -1 when the feature found for the id is not among the visible entries of the current
     * level.
     */
    private int indexOfFeatureId(long featureId) {
        return visibleFeatures.indexOf(FeatureManager.findFeatureById(featureId));
    }

    public static void setCallCounts(int activeCalls, int parkedCalls) {
        activeCallsNum = activeCalls;
        parkedCallsNum = parkedCalls;
    }

    /**
     * Same rule as isDialFeature, applied to a feature object instead of an index.
     */
    private static boolean isSpecialFeature(FeatureCommand feature) {
        return (feature.isDialable() || feature.isToggleable()) && !feature.isExpanded() && !feature.isAtRoot();
    }

    /**
     * Main-screen navigators reject in-call features. Other navigators need a connection or 3G, an
     * in-call feature, and in-call codes that match the current active and parked call counts. Any
     * feature that passes must still be activated to be shown.
     */
    private boolean canBeInMenu(final FeatureCommand feature) {
        boolean result = false;

        AppUtils.log(TAG, "checkFeatureCanBeInMenu(): feature.getDisplayName() = " + feature.getDisplayName(), LogLevel.DEBUG);

        if (navigatorType == NavigatorType.MAIN_SCREEN_NAVIGATOR) {
            if (FeatureManager.isInCallFeature(feature.getInCallCode())) {
                AppUtils.log(TAG, "checkFeatureCanBeInMenu(): MAIN_SCREEN_NAVIGATOR + incallFeature => return false", LogLevel.DEBUG);

                return false;
            }
        } else {
            if ((!AppUtils.isConnected()) && (!ConnectionStatus.is3G())) {
                return false;
            }

            if (!FeatureManager.isInCallFeature(feature.getInCallCode())) {
                AppUtils.log(TAG, "checkFeatureCanBeInMenu(): no incallFeature => return false", LogLevel.DEBUG);

                return false;
            }

            if (!FeatureManager.matchesCodes(feature.getInCallCode(), activeCallsNum, parkedCallsNum)) {
                AppUtils.log(TAG, "checkFeatureCanBeInMenu(): no incallFeature(mActiveCallsNum=" + activeCallsNum + ", mParkedCallsNum=" + parkedCallsNum + " => return false", LogLevel.DEBUG);

                return false;
            }
        }

        if (!feature.isActivated()) {
            AppUtils.log(TAG, "checkFeatureCanBeInMenu(): not Activated => return false", LogLevel.DEBUG);
        } else {
            AppUtils.log(TAG, "checkFeatureCanBeInMenu(): return true", LogLevel.DEBUG);
            result = true;
        }

        return result;
    }

    public static int getActiveCallsNum() {
        return activeCallsNum;
    }

    public static int getParkedCallsNum() {
        return parkedCallsNum;
    }

    /**
     * Forgets the loaded features and any saved submenu path, so the next constructor reloads.
     */
    private static void clearCache() {
        allFeatures = null;
        pendingIds = null;
        cache = null;
    }

    /**
     * Replays pendingIds, or this instance's own menuIds when nothing is pending, from the current
     * visibleFeatures downward. With path [2, 0], entry 2 becomes currentFeature and its eligible
     * children become visibleFeatures, then entry 0 of those is taken. Each step taken is appended
     * to the new menuIds, and pendingIds is cleared at the end.
     */
    private void rebuildMenu() {
        if (pendingIds == null) {
            pendingIds = menuIds;
        }

        // Replaced rather than cleared, because pendingIds may be this same list object and is
        // still being iterated below.
        menuIds = new ArrayList(4);

        // walk down the stored submenu path and rebuild the visible features of each level
        for (Iterator i = pendingIds.iterator(); i.hasNext(); ) {
            int id = (Integer.valueOf((Integer) i.next()).intValue());

            // An index past the end clears the pending path before throwing, so a bad path is not
            // replayed again.
            if (visibleFeatures.size() <= id) {
                pendingIds = null;
                throw new IllegalArgumentException(INVALID_ID_MESSAGE);
            }

            currentFeature = (FeatureCommand) visibleFeatures.get(id);
            // At a leaf the walk stops: currentFeature points at the leaf while visibleFeatures
            // and menuIds stay at its parent level.
            if (currentFeature == null || currentFeature.getSubFeatures() == null || currentFeature.getSubFeatures().isEmpty()) {
                break;
            }

            visibleFeatures = new ArrayList(currentFeature.getSubFeatures().size());
            final List featureNames = new ArrayList(currentFeature.getSubFeatures().size());

            for (Iterator q = currentFeature.getSubFeatures().iterator(); q.hasNext(); ) {
                final FeatureCommand feature = (FeatureCommand) q.next();
                if (canBeInMenu(feature)) {
                    featureNames.add(feature.getDisplayName());
                    visibleFeatures.add(feature);
                }
            }
            menuIds.add(id);
        }

        pendingIds = null;
    }

    private String getCurrentFeatureName() {
        return currentFeature.getDisplayName();
    }

    /**
     * Keeps only settable features as the top level, then attaches children breadth-first. Each
     * pass asks FeatureCommand.findChildren for every node of the current level, appends the
     * results to that node's sub-features and makes them the next level; it ends when a level
     * yields no children.
     */
    private static void loadFeatures() {
        final Vector collection = FeatureManager.features;

        if (collection != null) {
            allFeatures = new ArrayList(collection.size());
            for (int i = 0; i < collection.size(); i++) {
                final FeatureCommand feature = (FeatureCommand) collection.elementAt(i);
                if (feature.isSettable()) {
                    allFeatures.add(feature);
                }
            }
        } else {
            // An empty top level makes the child loop end at once, so findChildren is never
            // reached with a null collection.
            allFeatures = new ArrayList();
        }

        // now populate submenus of every feature
        for (List currentLevel = allFeatures; !currentLevel.isEmpty(); ) {
            final List nextLevel = new ArrayList(allFeatures.size());
            for (Iterator i = currentLevel.iterator(); i.hasNext(); ) {
                final FeatureCommand node = (FeatureCommand) i.next();
                final Vector submenu = FeatureCommand.findChildren(node, collection);
                for (int j = 0; j < submenu.size(); j++) {
                    final FeatureCommand child = (FeatureCommand) submenu.elementAt(j);
                    nextLevel.add(child);
                    node.getSubFeatures().add(child);
                }
            }
            currentLevel = nextLevel;
        }
    }

    private int getFeatureCode(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.getFeatureCode();
    }

    private boolean isFeatureAtRoot(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.isAtRoot();
    }

    private String getDialCode(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.getDialCode();
    }

    public final FeatureCommand getFeature(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        return (FeatureCommand) visibleFeatures.get(id);
    }

    /**
     * Saves this instance's path for the next rebuildMenu unless another path is already pending;
     * pendingIds then refers to the same list object as menuIds.
     */
    public final void saveMenuState() {
        if (pendingIds == null) {
            pendingIds = menuIds;
        }
    }

    public final String getFeatureNameAt(int i) {
        if (visibleFeatures.size() <= i) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        return ((FeatureCommand) visibleFeatures.get(i)).getDisplayName();
    }

    /**
     * Reuses visibleFeatures only at the top level (currentFeature null) when it holds more than
     * one entry. Otherwise, including inside a submenu or with a single entry, it resets to the
     * top level, refreshes feature states and filters allFeatures again. The names come back in
     * visibleFeatures order, so name index and feature index agree.
     */
    public final List getFeatureNames() {
        final List features;

        if (currentFeature == null && visibleFeatures != null && visibleFeatures.size() > 1) {
            features = new ArrayList(visibleFeatures.size());
            for (Iterator i = visibleFeatures.iterator(); i.hasNext(); ) {
                final FeatureCommand feature = (FeatureCommand) i.next();
                features.add(feature.getDisplayName());
            }
        } else {
            currentFeature = null;
            AppUtils.refreshFeatureStates();

            visibleFeatures = new ArrayList(allFeatures.size());
            features = new ArrayList(allFeatures.size());

            for (Iterator i = allFeatures.iterator(); i.hasNext(); ) {
                final FeatureCommand feature = (FeatureCommand) i.next();
                if (canBeInMenu(feature)) {
                    visibleFeatures.add(feature);
                    features.add(feature.getDisplayName());
                }
            }
        }

        return features;
    }

    public final long getFeatureId(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.getFeatureId();
    }

    /**
     * Same as the rebuilding branch of getFeatureNames, without refreshing feature states; it
     * returns the field's own list, and the lock is this instance.
     */
    public final synchronized ArrayList refreshVisibleFeatures() {
        visibleFeatures = new ArrayList(allFeatures.size());
        currentFeature = null;

        for (Iterator i = allFeatures.iterator(); i.hasNext(); ) {
            final FeatureCommand feature = (FeatureCommand) i.next();
            if (canBeInMenu(feature)) {
                visibleFeatures.add(feature);
            }
        }
        return this.visibleFeatures;
    }

    public final int getVisibleCount() {
        // Zero before any menu has been built.
        return (visibleFeatures == null) ? 0 : visibleFeatures.size();
    }

    public final boolean isFeatureExpanded(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.isExpanded();
    }

    public final boolean isRootFeature(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.isRoot();
    }

    public final boolean getFeatureLabel(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.hasLabel();
    }

    public final boolean isFeatureToggle(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.isToggle();
    }

    public final boolean isFeatureSubmenu(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.isSubmenu();
    }

    public final boolean isFeatureRequiringAction(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.requiresAction();
    }

    public final boolean needsNumberInput(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.needsNumberInput();
    }

    public final boolean hasSubFeatures(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return !feature.getSubFeatures().isEmpty();
    }

    public final boolean isFeatureSettable(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.isSettable();
    }

    /**
     * Does not descend itself: it stores menuIds plus id as the pending path and reports whether
     * the entry has sub-features. With menuIds [1] and id 3 the pending path is [1, 3], replayed
     * by rebuildMenu when a forced main-screen helper is next constructed.
     */
    public final boolean enterSubmenu(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        final Vector currentFeatures = feature.getSubFeatures();
        if (!currentFeatures.isEmpty()) {
            pendingIds = new ArrayList(menuIds.size() + 1);
            for (Iterator i = menuIds.iterator(); i.hasNext(); ) {
                int value = (Integer.valueOf((Integer) i.next())).intValue();
                pendingIds.add(value);
            }
            pendingIds.add(id);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Has no range check of its own; an index outside the list surfaces as the list's
     * IndexOutOfBoundsException.
     */
    public final String getFeatureTitle(int id) {
        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.getDisplayName();
    }

    public final boolean isDialFeature(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);

        return (feature.isDialable() || feature.isToggleable()) && !feature.isExpanded() && !feature.isAtRoot();
    }

    public final boolean isFeatureToggleable(int id) {
        if (visibleFeatures.size() <= id) {
            throw new IllegalArgumentException(INVALID_ID_MESSAGE);
        }

        final FeatureCommand feature = (FeatureCommand) visibleFeatures.get(id);
        return feature.isToggleable();
    }
}
