/*
 * Feeds a paged drag-and-drop video grid from a flat list of Child slots cut into pages of
 * cubeColumn × cubeColumn windows. The pages list holds the layout: most edits flatten it with
 * pagesToChildren, which drops trailing empty slots, change that list, then rebuild it with
 * childrenToPages, which pads the last page with empty placeholders. currentPlayItems holds the
 * PlayItemContainer views of non-empty slots and is matched to slots by object identity, so view
 * reuses a container for a child it already shows. After each rebuild the grid's current page is
 * clamped to the new page count.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LivePagedDropGridAdapter implements PagedDragDropGridAdapter {
    private Context context;
    private PagedDragDropGrid gridview;
    private int cubeColumn = 2;// 窗口分割数量，2就是2*2个窗口，3就是3*3个窗口
    /**
     * Containers currently showing a non-empty child; each is stopped before being dropped from
     * this list.
     */
    private List<PlayItemContainer> currentPlayItems;
    CheckBox mEmptyIndicator;
    /**
     * Container of the last checked child drawn by view; stopPlay stops it too.
     */
    public PlayItemContainer currentChooseItem;
    /**
     * Slot list captured by stopPlay for rePlay; set to null once a non-empty child is shown.
     */
    ArrayList<Child> savedItems;
    private int choosePage;


    /**
     * @param context
     * @param gridview
     */
    public LivePagedDropGridAdapter(Context context, PagedDragDropGrid gridview) {
        this.currentPlayItems = new ArrayList<PlayItemContainer>();
        this.choosePage = 0;
        this.context = context;
        this.gridview = gridview;
        // The field initializer has already set pages, so the first flatten sees no slots and the
        // rebuild yields one page of empty slots; gridview must be non-null because resetPages
        // reads its current page.
        this.resetPages(cubeColumn);
    }

    public void setGridView(PagedDragDropGrid gridview) {
        this.gridview = gridview;
        this.resetPages(cubeColumn);
    }

    /**
     * Rebuilds the pages from the current slots under a new split. With 5 slots in use going from
     * 2 to 3, the single 9-slot page holds all 5 plus 4 empties, so the page count drops from 2 to
     * 1 and a current page of 1 is moved back to 0.
     */
    public void resetPages(int _cubeColumn) {
        ArrayList<Child> items = pagesToChildren();
        cubeColumn = _cubeColumn;
        pages.clear();
        pages = childrenToPages(items);

        if (gridview.currentPage() >= pages.size()) {
            gridview.restoreCurrentPage(pages.size() - 1);
        }

    }

    public void stopPlay() {
        // The snapshot is taken before pages is cleared, otherwise rePlay would have nothing to
        // restore.
        savedItems = pagesToChildren();
        if(currentChooseItem != null) {
            currentChooseItem.stop();
        }

        for(PlayItemContainer container : currentPlayItems) {
            container.stop();
        }
        currentPlayItems.clear();
        pages.clear();
        // Leaves one page of empty slots rather than no page, since childrenToPages always builds
        // at least one.
        pages = childrenToPages(new ArrayList<Child>());

        gridview.restoreCurrentPage(0);
    }

    public void rePlay() {
        pages.clear();

        // Without a snapshot the current slots are kept and the empty indicator is checked.
        if(savedItems != null && savedItems.size() > 0) {
            pages = childrenToPages(savedItems);
        } else {//没有播放列表
            pages = childrenToPages(pagesToChildren());
            setLiveEmpty(true);
        }
        gridview.restoreCurrentPage(0);
    }

    public ArrayList<Child> getCurrentPlayChildren() {
        ArrayList<Child> children = new ArrayList<Child>();
        for(PlayItemContainer itemContainer : currentPlayItems) {
            children.add(itemContainer.getItem());
        }
        return children;
    }

    /**
     * Checks the indicator when isEmpty is true, and drops the stopPlay snapshot once content
     * exists, so a later rePlay keeps the current slots.
     */
    private void setLiveEmpty(boolean isEmpty) {
        if(mEmptyIndicator != null) {
            mEmptyIndicator.setChecked(isEmpty);
        }

        if(!isEmpty) {//有数据时候才可以停止播放
            savedItems = null;
        }
    }

    public void setEmptyIndicator(CheckBox emptyIndicator) {
        mEmptyIndicator = emptyIndicator;
    }

    @Override
    public int pageCount() {
        return pages.size();
    }

    private List<Child> itemsInPage(int pageIndex) {
        // Gives an empty list for an index past the last page, so itemCountInPage reports 0 there.
        return pages.size() > pageIndex ? pages.get(pageIndex).getItems(): Collections.<Child>emptyList();
    }

    @SuppressLint("InflateParams")
	public View view(int pageIndex, final int pos) {
        Child child = pages.get(pageIndex).getItems().get(pos);
        PlayItemContainer container = null;
        boolean isExist = false;

        for(PlayItemContainer item : currentPlayItems) {
            if(item.getItem() == child) {// 比较是否指向同一个对象，不是equal比较值
                container = item;
                isExist = true;
                break;
            }
        }

        if(container == null) {
            // Get the base Cube layout
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the correct item
            container = (PlayItemContainer) inflater.inflate(
                    R.layout.window_item, null);
        }


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        //PlayItemContainer当前对象中有左右margin 2dp和底部间隔10比例间隔，所以这里要删除
        if(width < height) {// 竖屏
            // Portrait keeps a 16:10 ratio: with width 1080 and cubeColumn 2 each window is 538
            // wide and 1080*10/2/16 = 337 high, plus the container's bottom height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / cubeColumn - 2,
                    width * 10 / cubeColumn / 16 + container.getBottomHeight());
            container.setLayoutParams(params);
        } else {//横屏
            // Landscape splits both screen sides evenly, so 1920×1080 at cubeColumn 2 gives
            // 958×538.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / cubeColumn - 2,
                    height / cubeColumn - 2);//高扣除2个margin高
            container.setLayoutParams(params);
        }

        if(isExist) {//已经存在播放对象那么不必重新设置
            container.resetVideoSize();
        } else {
            container.setItem(child);//必须在上面的setLayoutParams之后，不然他会按在xml的高度画出来一次
            if(!child.isEmpty()) {
                currentPlayItems.add(container);
                setLiveEmpty(false);
            }
        }


        // Each checked child overwrites the previous choice, so the one drawn last is kept.
        if(child.isChecked()) {//记录选中的窗口并跳到其所在页
            currentChooseItem = container;
            choosePage = pageIndex;
            gridview.restoreCurrentPage(choosePage);
        }

        getItem(pageIndex, pos);
        return container;
    }

    @TargetApi(16)
    private void setViewBackground(LinearLayout listItem) {
        if (Build.VERSION.SDK_INT >= 16) {
            listItem.setBackground(context.getResources()
                    .getDrawable(R.drawable.list_selector_holo_light));
        } else {
            listItem.setBackgroundResource(R.drawable.list_selector_holo_light);
        }
    }

    private Child getItem(int pageIndex, final int pos) {
        List<Child> items = itemsInPage(pageIndex);

        return items.get(pos);
    }

    /**
     * Rows and columns both equal cubeColumn, so a page holds cubeColumn squared slots.
     */
    public int rowCount() {
        return cubeColumn;
    }

    public int columnCount() {
        return cubeColumn;
    }

    public int itemCountInPage(int pageIndex) {
        return itemsInPage(pageIndex).size();
    }


    public int getPageWidth(int i) {
        return 0;
    }


    public void printLayout() {
        int p = 0;
        for (Page page: pages){
            Log.d("Page", Integer.toString(p++));
            for (Child c : page.getItems()) {
                Log.d("Devno", c.getDevno());
            }
        }

    }

    /**
     * Every page built by childrenToPages holds exactly cubeColumn × cubeColumn children.
     */
    List<Page> pages = new ArrayList<Page>();

    private Page getPage(int page) {
        return pages.get(page);
    }

    public void swapItems(int pageIndex, int pos1, int pos2) {
        getPage(pageIndex).swapItems(pos1, pos2);
    }

    /**
     * Does nothing on the first page; otherwise the child is removed from its page and passed to
     * the previous page's addItem.
     */
    public void moveItemToPreviousPage(int pageIndex, int pos) {
        int landingPageIndex = pageIndex - 1;
        if (landingPageIndex >= 0) {
            Page startPage = getPage(pageIndex);
            Page landingPage = getPage(landingPageIndex);

            Child item = startPage.removeItem(pos);
            landingPage.addItem(item);
        }
    }

    public void moveItemToNextPage(int pageIndex, int pos) {
        int landingPageIndex = pageIndex + 1;
        if (landingPageIndex < pageCount()) {
            Page startPage = getPage(pageIndex);
            Page landingPage = getPage(landingPageIndex);

            Child item = startPage.removeItem(pos);
            landingPage.addItem(item);
        }
    }

    /**
     * Only marks the slot empty instead of removing it, so the other windows keep their places;
     * the matching container is stopped and dropped, then the rebuild trims trailing empty slots,
     * which can remove the last page.
     */
    public void deleteItem(int pageIndex, int pos) {
        getPage(pageIndex).getItems().get(pos).setEmpty(true);
        for(PlayItemContainer container : currentPlayItems) {
            if(container.getItem() == getPage(pageIndex).getItems().get(pos)) { //必须比较是不是同一个对象，而不是值
                container.stop();
                // Removing inside the for-each works only because the loop breaks at once; going
                // on would throw ConcurrentModificationException.
                currentPlayItems.remove(container);
                break;
            }
        }

        if(currentPlayItems.size() < 1 && mEmptyIndicator != null) {
            mEmptyIndicator.setChecked(true);
        }


        resetPages(cubeColumn);
        gridview.scrollToPage(gridview.currentPage());
    }

    public int deleteDropZoneLocation() {
        return PagedDragDropGridAdapter.TOP;
    }

    public boolean showRemoveDropZone() {
        return true;
    }

    public Object getItemAt(int pageIndex, int pos) {
        return getPage(pageIndex).getItems().get(pos);
    }


    public boolean disableZoomAnimationsOnChangePage() {
        return true;
    }

    /**
     * Reconciles the grid with a new play list, matching by devno ignoring case plus channel. With
     * A and B playing and a new list of B and C, B is taken out of the list as already shown, A is
     * stopped and its slot emptied, then C fills that slot in place. The list passed in loses
     * every entry found already playing.
     */
    public void addChildren(ArrayList<Child> children) {
        if(children == null ) {
            return;
        }

        ArrayList<Child> removeItems = new ArrayList<Child>();
        ArrayList<PlayItemContainer> removePlayItems = new ArrayList<PlayItemContainer>();

        //删除页面上之前存在
        for (PlayItemContainer playItem : currentPlayItems) {
            boolean exist = false;
            for (Child item : children) {
                if (playItem.getItem().getDevno().equalsIgnoreCase(item.getDevno())
                        && playItem.getItem().getChannel() == item.getChannel()) {
                    // Removing during the for-each works only because of the break right after.
                    children.remove(item);
                    exist = true;
                    break;
                }
            }

            if (!exist) {//之前存在，但是播放列表没有
                playItem.stop();
                removeItems.add(playItem.getItem());
                removePlayItems.add(playItem);
            }
        }
        //清理无效的playItem对象，但是之前的Item对象空置
        currentPlayItems.removeAll(removePlayItems);

        // Slots are matched by devno and channel rather than identity, and only the first match
        // for each removed child is emptied.
        ArrayList<Child> items = pagesToChildren();
        //将无效播放的设备清理，留空需要的位置
        if(removeItems.size() > 0) {
            for(Child item : removeItems) {
                for (Child child : items) {
                    if (item.getDevno().equalsIgnoreCase(child.getDevno())
                            && item.getChannel() == child.getChannel()) {
                        child.setEmpty(true);
                        break;
                    }
                }
            }
        }


        //将新告诉的内容填充到空位置

        items = pagesToChildren();
        if(children.size() > 0) {
            int childIndex = 0;
            for(int i=0; i < items.size(); i++) {
                Child item = items.get(i);
                // Empty slots are filled in order, so new children reuse gaps before the list
                // grows.
                if(item.isEmpty()) {//在原位置更新一个数据
                    items.set(i, children.get(childIndex).setEmpty(false).setChecked(false));
                    childIndex ++;
                }

                if(childIndex >= children.size()) {//更新完成
                    break;
                }
            }

            // Children left once every gap is used are appended, and childrenToPages turns them
            // into extra pages.
            for(int i=childIndex; i < children.size(); i++) {//剩下的填充到新位置
                items.add(children.get(i).setEmpty(false).setChecked(false));
            }
        }
        pages.clear();
        pages = childrenToPages(items);

        if (gridview.currentPage() >= pages.size()) {
            gridview.restoreCurrentPage(pages.size() - 1);
        }

        gridview.notifyDataSetChanged();

    }

    /**
     * Flattens all pages in order and trims empty slots from the end only, so [A, empty, B, empty]
     * becomes [A, empty, B]; inner gaps stay so windows keep their places.
     */
    private ArrayList<Child> pagesToChildren() {
        ArrayList<Child> items = new ArrayList<Child>();
        for (int i = 0; i < pages.size(); i++) {
            items.addAll(pages.get(i).getItems());
        }

        //把尾部空置的item删除
        for(int i=items.size() - 1; i >= 0; i--) {
            Child item = items.get(i);
            if(!item.isEmpty()) {
                break;
            }
            items.remove(i);
        }

        return items;
    }

    /**
     * Cuts the list into full pages, padding the list passed in with new empty Child objects. With
     * 5 items at 4 per page, page 0 takes items 0 to 3, page 1 takes item 4 plus 3 new empties,
     * the list grows to 8 and the loop ends; an empty list still gives one page of 4 empties.
     */
    private ArrayList<Page> childrenToPages(ArrayList<Child> items) {
        ArrayList<Page> pages =new ArrayList<Page>();

        int itemsPerPage = cubeColumn * cubeColumn;
        for (int p = 0; ; ++p) {
            Page page = new Page();
            for (int i = 0; i < itemsPerPage; ++ i) {
                int index = p * itemsPerPage + i;
                if (index < items.size()) {
                    page.addItem(items.get(index));
                }else {
                    Child item = new Child();
                    items.add(item);
                    page.addItem(item);
                }
            }
            pages.add(page);

            if (itemsPerPage * (p + 1) >= items.size()) {
                break;
            }
        }

        return pages;
    }

}
