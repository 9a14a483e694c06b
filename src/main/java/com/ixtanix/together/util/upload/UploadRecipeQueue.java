/*
 * Keeps a separate queue of upload tasks for each draft and runs each queue in list order. upload
 * adds a task and starts work if no draft is current. taskDone removes a finished task and starts
 * the next one. cancelRecipeTask drops a draft's whole queue. findNext scans the current draft's
 * list, or the first non-empty list when none is current, and removes tasks whose draft, step,
 * cover or dish image no longer exists. All state is static, and every method is synchronized on
 * the class.
 */
package com.ixtanix.together.util.upload;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.DishBean;
import com.ixtanix.together.bean.RecipeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadRecipeQueue {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Maps a draft's local id to that draft's tasks in run order. findNext takes the first task
     * that is not running, so the order built by add decides what uploads first.
     */
    private static final HashMap<Long, ArrayList<Task>> tasks = new HashMap<>();
    /**
     * Holds the draft whose list is being worked on. 0 means no draft is current, which lets
     * upload start work at once.
     */
    private static long currentRunId = 0;
    private static String TAG = UploadRecipeQueue.class.getSimpleName();

    /**
     * Synchronized with the queue. A draft counts as uploading while it is current or still has a
     * list. Id 0 is never reported as uploading.
     */
    public synchronized static boolean isUploading(long localId) {
        return localId != 0 && (currentRunId == localId || tasks.get(localId) != null);
    }

    /**
     * A new task waits if another draft is current. It is picked up later, when taskDone calls
     * findNext.
     */
    public synchronized static void upload(Task task) {
        add(task);
        if (currentRunId == 0) {
            Task t = findNext();
            if (t != null) {
                currentRunId = t.localId;
                t.start();
            }
        }
    }

    /**
     * The list is removed from the map before its tasks are cancelled, so findNext can never
     * choose any of them again. Clearing currentRunId lets the next upload or taskDone pick
     * another draft; this method does not start one itself.
     */
    public synchronized static void cancelRecipeTask(long id) {
        ArrayList<Task> task = tasks.remove(id);
        if (task != null && !task.isEmpty()) {
            for (int i = 0; i < task.size(); i++) {
                Task t = task.get(i);
                t.cancel();
                if (t.localId == currentRunId) {
                    currentRunId = 0;
                }
            }
            task.clear();
        }
    }

    /**
     * Acts only on a RecipeStepTask. The list is keyed by localId, so every RecipeStepTask in it
     * matches and is cancelled and removed, while tasks of other types stay.
     */
    private synchronized static void cancelPotentialTask(Task t) {
        if (t instanceof RecipeStepTask) {
            ArrayList<Task> task = tasks.get(t.localId);
            if (task != null && !task.isEmpty()) {
                for (int i = 0; i < task.size(); i++) {
                    if (task.get(i) instanceof RecipeStepTask) {
                        RecipeStepTask e = (RecipeStepTask) task.get(i);
                        if (e.localId == ((RecipeStepTask) t).localId) {
                            e.cancel();
                            task.remove(e);
                            // After a removal the next element slides into slot i, so stepping
                            // back keeps it from being skipped.
                            i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * RecipeTask and DishTask are always appended. Any other task is inserted just before the last
     * entry when that entry is a RecipeTask or DishTask, so that entry stays last. For example,
     * [Step1, RecipeTask] plus a cover task gives [Step1, Cover, RecipeTask]. Only the last entry
     * is checked.
     */
    private synchronized static void add(Task t) {
        ArrayList<Task> task = tasks.get(t.localId);
        if (task == null) {
            task = new ArrayList<>();
            tasks.put(t.localId, task);
        }
        if ((!(t instanceof RecipeTask)) && (!task.isEmpty()) && (!(t instanceof DishTask))) {
            Task lastT = task.get(task.size() - 1);
            // recipeStepTask 和 recipeCoverTask 添加到 recipeTask 之前
            if (lastT instanceof RecipeTask) {
                task.add(task.size() - 1, t);
            } else if (lastT instanceof DishTask) {
                task.add(task.size() - 1, t);
            } else {
                task.add(t);
            }
        } else {
            task.add(t);
        }
    }

    /**
     * Returns the first task that is not running, but only if no task before it in the list is
     * running; otherwise it returns null. Stale tasks found along the way are removed. With
     * currentRunId 0, only the first non-empty list in HashMap iteration order is examined, and
     * its key becomes currentRunId. A list emptied by pruning is dropped and the scan moves to the
     * next entry.
     */
    private synchronized static Task findNext() {
        synchronized (tasks) {
            Task t = null;
            if (currentRunId == 0) {
                Iterator<Map.Entry<Long, ArrayList<Task>>> iterator = tasks.entrySet().iterator();
                // 查找第一个非空的上下文
                while (iterator.hasNext()) {
                    Map.Entry<Long, ArrayList<Task>> m = iterator.next();
                    // 上下文任务列表
                    ArrayList<Task> tasks = m.getValue();
                    // From here on, tasks names this entry's list, not the static map, which is
                    // changed only through iterator.
                    Logger.e(TAG, "---size--" + tasks.size());
                    if (!tasks.isEmpty()) {
                        int totalRunCount = 0; // 总的正在执行的任务数量
                        for (int i = 0; i < tasks.size(); i++) {
                            t = tasks.get(i);
                            if (t.running) {
                                totalRunCount++; // 正在执行数量加1
                            }
                            // 如果当前任务没执行
                            if (!t.running) {
                                // 记录当前上下文id
                                currentRunId = m.getKey();
                                // 判断所包含的数据是否还存在
                                if (t.getDraft() == null || (t instanceof RecipeStepTask && ((RecipeBean) (t.getDraft())).getStepByLocalId(t.getUniqueId()) == null)
                                        || (t instanceof RecipeCoverTask && ((RecipeBean) (t.getDraft())).getCoverByLocalId(t.getUniqueId()) == null)
                                        || (t instanceof DishStepTask && ((DishBean) (t.getDraft())).getUploadDishImageBeanbyPath(((DishStepTask) t).getUniquePath()) == null)) {
                                    // A task is dropped when its draft is gone, or when the step,
                                    // cover or dish image it points to was removed from the draft.
                                    // i-- keeps the scan on the element that moved into its slot.
                                    // currentRunId already holds this draft's key, even if the
                                    // method then returns null because an earlier task is running.
                                    tasks.remove(t);
                                    i--;
                                    continue;
                                }
                                // 如果没有正在执行的任务，执行当前任务
                                if (totalRunCount <= 0) {
                                    return t;
                                } else {
                                    // 已经有正在执行的任务
                                    return null;
                                }
                            }
                        }
                        // Every task in this list was stale. The entry is removed through the
                        // iterator, since removing it from the map directly would break the
                        // ongoing iteration. currentRunId is cleared before the next draft is
                        // tried.
                        if (tasks.isEmpty()) {
                            iterator.remove();
                            currentRunId = 0;
                            continue;
                        }
                        // 只检查第一个非空的上下文
                        return null;
                    }
                }
                return null;
            } else {
                // A draft is current, so only its list is scanned. If that list is missing or
                // empty, currentRunId is cleared and null is returned without looking at other
                // drafts.
                ArrayList<Task> t1 = tasks.get(currentRunId);
                if (t1 != null && !t1.isEmpty()) {
                    ArrayList<Task> rt = tasks.get(currentRunId);
                    if (rt != null && !rt.isEmpty()) {
                        int totalRunCount = 0;
                        for (int i = 0; i < rt.size(); i++) {
                            t = rt.get(i);
                            if (t.running) {
                                totalRunCount++;
                            }
                            if (!t.running) {
                                if (t.getDraft() == null || (t instanceof RecipeStepTask && ((RecipeBean) (t.getDraft())).getStepByLocalId(t.getUniqueId()) == null)
                                        || (t instanceof RecipeCoverTask && ((RecipeBean) (t.getDraft())).getCoverByLocalId(t.getUniqueId()) == null)
                                        || (t instanceof DishStepTask && ((DishBean) (t.getDraft())).getUploadDishImageBeanbyPath(((DishStepTask) t).getUniquePath()) == null)) {
                                    rt.remove(t);
                                    i--;
                                    continue;
                                }
                                if (totalRunCount <= 0) {
                                    return t;
                                } else {
                                    return null;
                                }
                            }
                        }
                        // Pruning emptied the current draft's list, so it is dropped and the scan
                        // restarts from the top with currentRunId 0.
                        if (rt.isEmpty()) {
                            tasks.remove(currentRunId);
                            currentRunId = 0;
                            return findNext();
                        }
                    }
                } else {
                    currentRunId = 0;
                }
            }
            return null;
        }
    }

    /**
     * Called when a task finishes. After the task is removed, findNext is called again for as long
     * as the task it returns points to a step, cover or dish image that has vanished. The repeated
     * call prunes that task, because currentRunId now names its draft. The task that remains, if
     * any, becomes current and is started.
     */
    static synchronized void taskDone(Task task) {
        ArrayList<Task> l = tasks.get(task.localId);
        if (l != null) {
            l.remove(task);
            if (l.isEmpty()) {
                tasks.remove(task.localId);
                currentRunId = 0;
            }
        }
        Task t = findNext();
        while (t != null && t.getDraft() != null && ((t instanceof RecipeStepTask && ((RecipeBean) (t.getDraft())).getStepByLocalId((t).getUniqueId()) == null)
                || (t instanceof RecipeCoverTask && ((RecipeBean) (t.getDraft())).getCoverByLocalId(t.getUniqueId()) == null)
                || (t instanceof DishStepTask && ((DishBean) (t.getDraft())).getUploadDishImageBeanbyPath(((DishStepTask) t).getUniquePath()) == null))) {
            t = findNext();
        }
        if (t != null) {
            currentRunId = t.localId;
            t.start();
        }
    }
}
