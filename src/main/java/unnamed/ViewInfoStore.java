package unnamed;

import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;

import static unnamed.ViewInfoStore.InfoRecord.FLAG_APPEAR;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_APPEAR_PRE_AND_POST;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_DISAPPEARED;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_POST;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_PRE;
import static unnamed.ViewInfoStore.InfoRecord.FLAG_PRE_AND_POST;

/**
 * This class abstracts all tracking for Views to run animations.
 */
public class ViewInfoStore {

    /**
     * Maps each tracked holder to its record. A holder has at most one record at a time, and every
     * add method reuses it so flags accumulate across calls.
     */
    final SimpleArrayMap<RecyclerView.ViewHolder, InfoRecord> infoMap = new SimpleArrayMap<>();
    /**
     * Holders stored by a long key through addChangedHolder; kept separately from infoMap and
     * cleared together with it.
     */
    final LongSparseArray<RecyclerView.ViewHolder> holdersById = new LongSparseArray<>();

    /**
     * Clears the state and all existing tracking data
     */
    public void clear() {
        infoMap.clear();
        holdersById.clear();
    }

    /**
     * Adds the item information to the prelayout tracking
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    public void addToPreLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        // Get-or-create: a missing record is taken from the pool, so flags from addToAppearing or
        // addToDisappeared survive when pre-layout info is added later.
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        record.preInfo = info;
        record.flags |= FLAG_PRE;
    }

    public boolean isDisappearing(RecyclerView.ViewHolder holder) {
        final InfoRecord record = infoMap.get(holder);
        return record != null && (record.flags & FLAG_DISAPPEARED) != 0;
    }

    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPreLayout(RecyclerView.ViewHolder holder) {
        return popInfo(holder, FLAG_PRE);
    }

    public RecyclerView.ItemAnimator.ItemHolderInfo popFromPostLayout(RecyclerView.ViewHolder holder) {
        return popInfo(holder, FLAG_POST);
    }

    private RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder holder, int flag) {
        // Works by index so the record can be removed without a second lookup; an untracked holder
        // yields null.
        final int index = infoMap.indexOfKey(holder);
        if (index < 0) {
            return null;
        }
        final InfoRecord record = infoMap.valueAt(index);
        if (record != null && (record.flags & flag) != 0) {
            // Only the requested flag is cleared; a holder with both PRE and POST keeps its record
            // until both have been popped.
            record.flags &= ~flag;
            final RecyclerView.ItemAnimator.ItemHolderInfo info;
            if (flag == FLAG_PRE) {
                info = record.preInfo;
            } else if (flag == FLAG_POST) {
                info = record.postInfo;
            } else {
                // Any flag other than PRE or POST is rejected here, after its bit has already been
                // cleared from the record.
                throw new IllegalArgumentException("Must provide flag PRE or POST");
            }
            // if not pre-post flag is left, clear.
            if ((record.flags & (FLAG_PRE | FLAG_POST)) == 0) {
                // Once neither PRE nor POST remains, the record leaves the map and goes back to
                // the pool, so it must not be touched after this.
                infoMap.removeAt(index);
                InfoRecord.recycle(record);
            }
            return info;
        }
        return null;
    }

    /**
     * Stores the holder under the given key.
     */
    public void addChangedHolder(long key, RecyclerView.ViewHolder holder) {
        holdersById.put(key, holder);
    }

    /**
     * Marks the holder as appeared and saves its pre-layout information.
     */
    public void addToAppearing(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        // Unlike addToPreLayout, this sets FLAG_APPEAR rather than FLAG_PRE, so popFromPreLayout
        // returns null for this info.
        record.flags |= FLAG_APPEAR;
        record.preInfo = info;
    }

    public boolean isPreLayout(RecyclerView.ViewHolder holder) {
        final InfoRecord record = infoMap.get(holder);
        return record != null && (record.flags & FLAG_PRE) != 0;
    }

    public RecyclerView.ViewHolder getChangedHolder(long key) {
        return holdersById.get(key);
    }

    /**
     * Adds the item information to the post layout tracking
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    public void addToPostLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= FLAG_POST;
    }

    /**
     * Marks the holder as disappeared.
     */
    public void addToDisappeared(RecyclerView.ViewHolder holder) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoMap.put(holder, record);
        }
        record.flags |= FLAG_DISAPPEARED;
    }

    /**
     * Untracked holders are ignored; no record is created just to clear a flag.
     */
    public void removeFromDisappeared(RecyclerView.ViewHolder holder) {
        InfoRecord record = infoMap.get(holder);
        if (record == null) {
            return;
        }
        record.flags &= ~FLAG_DISAPPEARED;
    }

    /**
     * Dispatches every tracked record to the callback according to its flags, then removes
     * all records from {@link #infoMap} and recycles them.
     *
     * @param callback The callback used to trigger the operation
     */
    public void process(ProcessCallback callback) {
        // Iterates from the end because each step removes the entry at the current index; going
        // forward would skip entries.
        for (int index = infoMap.size() - 1; index >= 0; index--) {
            final RecyclerView.ViewHolder viewHolder = infoMap.keyAt(index);
            final InfoRecord record = infoMap.removeAt(index);
            // The order of these checks matters: APPEAR plus DISAPPEARED wins over everything, and
            // DISAPPEARED wins over PRE or POST, so reordering changes which callback a record
            // reaches.
            if ((record.flags & (FLAG_APPEAR | FLAG_DISAPPEARED)) == (FLAG_APPEAR | FLAG_DISAPPEARED)) {
                // Appeared then disappeared. Not useful for animations.
                callback.processAppearAndDisappear(viewHolder);
            } else if ((record.flags & FLAG_DISAPPEARED) != 0) {
                // Set as "disappeared"
                if (record.preInfo == null) {
                    // A disappearing holder without pre-layout info has no start state to animate
                    // from.
                    callback.processAppearAndDisappear(viewHolder);
                } else {
                    callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
                }
            } else if ((record.flags & (FLAG_APPEAR_PRE_AND_POST)) == FLAG_APPEAR_PRE_AND_POST) {
                // Appeared and present in both passes
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_PRE_AND_POST) == FLAG_PRE_AND_POST) {
                // Persistent in both passes. Animate persistence
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_PRE) != 0) {
                // Was in pre-layout, never been added to post layout
                callback.processDisappeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & FLAG_POST) != 0) {
                // Was not in pre-layout, been added to post layout
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_APPEAR) != 0) {
                // Appeared only; nothing to dispatch.
            }
            // Every record is recycled, including APPEAR-only ones that reach no callback; after
            // the loop infoMap is empty.
            InfoRecord.recycle(record);
        }
    }

    /**
     * Removes a ViewHolder from all internal data structures.
     *
     * @param holder The ViewHolder that contains the information we need to clear.
     */
    public void removeViewHolder(RecyclerView.ViewHolder holder) {
        // Searched by value from the end; only the first match is removed, so a holder stored
        // under two keys keeps the other entry.
        for (int i = holdersById.size() - 1; i >= 0; i--) {
            if (holder == holdersById.valueAt(i)) {
                holdersById.removeAt(i);
                break;
            }
        }
        // Removes the record without dispatching it, so this holder reaches no callback in a later
        // process call.
        final InfoRecord info = infoMap.remove(holder);
        if (info != null) {
            InfoRecord.recycle(info);
        }
    }

    public void clearPool() {
        InfoRecord.clearPool();
    }

    /**
     * Clears the disappeared flag of the given holder.
     */
    public void removeDisappearedRemnant(RecyclerView.ViewHolder holder) {
        removeFromDisappeared(holder);
    }

    public interface ProcessCallback {
        void processAppearAndDisappear(RecyclerView.ViewHolder viewHolder);

        void processDisappeared(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo info,
                                RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processAppeared(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo,
                             RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

        void processPersistent(RecyclerView.ViewHolder viewHolder,
                               RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
    }

    /**
     * The record that keeps information about a ViewHolder. For each records, we keep track of
     * the original flags and the item information.
     */
    static class InfoRecord {
        /**
         * Distinct bits so a record can hold any combination; the combined masks below are tested
         * with an equality check, so all their bits must be set.
         */
        static final int FLAG_DISAPPEARED = 1;
        static final int FLAG_APPEAR = 1 << 1;
        static final int FLAG_PRE = 1 << 2;
        static final int FLAG_POST = 1 << 3;
        static final int FLAG_PRE_AND_POST = FLAG_PRE | FLAG_POST;
        static final int FLAG_APPEAR_PRE_AND_POST = FLAG_APPEAR | FLAG_PRE | FLAG_POST;
        /**
         * Shared across all stores; holds at most 20 idle records.
         */
        static Pools.Pool<InfoRecord> pool = new Pools.SimplePool<>(20);
        int flags;
        RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
        RecyclerView.ItemAnimator.ItemHolderInfo postInfo;

        private InfoRecord() {
        }

        static InfoRecord obtain() {
            InfoRecord record = pool.acquire();
            // An empty pool falls back to allocation, so obtain never returns null.
            return record == null ? new InfoRecord() : record;
        }

        static void recycle(InfoRecord record) {
            // Fields are reset before pooling so a reused record starts with no flags and no
            // leftover info.
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            pool.release(record);
        }

        /**
         * Drains the pool by taking records until it reports empty.
         */
        static void clearPool() {
            while (pool.acquire() != null) ;
        }
    }
}
