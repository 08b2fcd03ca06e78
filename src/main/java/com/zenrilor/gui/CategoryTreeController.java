/*
 * Builds and drives the category tree for the current note store. refreshTree clears the
 * TreeBuilder, adds the store's root category at level 0, recursively adds its descendants and
 * binds a SimpleStandardAdapter over the shared InMemoryTreeStateManager to the TreeViewList.
 * Context-menu and options-menu selections both end in handleNodeAction, which creates, renames,
 * deletes, re-icons or cleans categories through the node's NoteStore and mirrors each change into
 * the tree state manager. treeAdapter is created only in refreshTree, so refreshTree has to run
 * before the menu handlers or attachNode, which all dereference it.
 */
package com.zenrilor.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.zenrilor.R;
import com.zenrilor.gui.widget.EmoticonGridAdapter;
import com.zenrilor.note.core.NoteCategory;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;
import pl.polidea.treeview.demo.SimpleStandardAdapter;

/********
 * 笔记本目录的树形结构
 ************************************************************************************/
public final class CategoryTreeController {

	//树的最大层数
	private static final int TREE_LEVEL = 6;
	//节点类型
	private static final int TYPE_NORMAL = 0;
	/**
	 * TYPE_STORE and TYPE_TRASH are bit flags tested with & against NoteCategory.getType(), while
	 * TYPE_NORMAL is compared by equality, so any nonzero type counts as a special node.
	 */
	private static final int TYPE_STORE = 0x2;
	private static final int TYPE_TRASH = 0x10;

	private SherlockActivity activity;
	/**
	 * Handed to the adapter, which is created once and then reused, so the same set carries over
	 * across refreshTree calls.
	 */
	private final Set expandedNodes = new HashSet<Long>();
	TreeViewList treeView = null;
	/**
	 * Shared by treeBuilder and treeAdapter: nodes added through the builder or through
	 * addBeforeChild show up in the adapter, and handleNodeAction reads node levels back from this
	 * manager.
	 */
	TreeStateManager treeStateManager = new InMemoryTreeStateManager();
	private SimpleStandardAdapter treeAdapter = null;
	private TreeBuilder treeBuilder = new TreeBuilder(treeStateManager);
	/**
	 * Node that options-menu actions apply to; within this class it is assigned only when the icon
	 * popup is opened from handleNodeAction.
	 */
	NoteCategory selectedNode = null;
	private List nodeList = new ArrayList();
    EmoticonGridAdapter iconAdapter;
    private GridView gridView;
	/**
	 * Created on the first icon request and reused afterwards, so the grid, its adapter and its
	 * click listener are built only once.
	 */
	PopupWindow iconPopup = null;
	/**
	 * Filled by addNodeListener; setActivity adds the activity to this list.
	 */
	List nodeListeners = new ArrayList();
	private boolean collapsible;
	
	public CategoryTreeController(SherlockActivity activity) {
		this.activity = activity;
	}
	
	//清空树
	public final void clearTree() {
		// Clears only the builder; the adapter and the view are left as they are.
		this.treeBuilder.clear();
	}
	
	/************刷新整个树
	 * 
	 *******************************************************************************/
	public final void refreshTree() {
	   // With no current store the tree is not rebuilt, but the view is still looked up, bound and
	   // registered below.
	   NoteStore currStore = NoteManager.getInstance().getCurrentStore();
	   if (currStore==null) {
		   Log.e("CategoryView", "getCurrStore failed....");
	   }
	   else {
		   // Cleared first so that repeated refreshes do not append a second copy of the nodes.
		   this.treeBuilder.clear();
		   NoteCategory rootCat = currStore.getRootCategory();
		   // Only the root goes in through sequentiallyAddNextNode at level 0; buildTree attaches
		   // every descendant by its parent.
		   this.treeBuilder.sequentiallyAddNextNode(rootCat, 0);
		   buildTree(this.treeBuilder, rootCat, 0);
	   }
       // The view is looked up on every refresh, but the adapter is created only once and keeps
       // its item listener and expandedNodes.
       this.treeView = (TreeViewList) this.activity.findViewById(R.id.mainview);
       if (this.treeAdapter == null) {
              this.treeAdapter = new SimpleStandardAdapter(this.activity, this.expandedNodes,
              	this.treeStateManager, TREE_LEVEL);
              this.treeAdapter.setItemListener(new TreeNodeClickListener(this));
       }
       this.treeView.setAdapter(this.treeAdapter);
       this.collapsible = true;
       this.treeView.setCollapsible(this.collapsible);
       // Lets a long press on a row open a context menu, which the activity forwards to
       // prepareContextMenu and onContextItemSelected.
       activity.registerForContextMenu(this.treeView);
	}
	
	/***************内部函数，通过存储的内容，来构造树
	 * 
	 *******************************************************************************/
	private void buildTree(final TreeBuilder treeBuilder, final NoteCategory node, 
					final int initialLevel) {
		
		// loadChildren returns the child count, which is then used to index getChild. A child is
		// loaded further only while its level stays below TREE_LEVEL. With the root at 0,
		// buildTree(node, 5) still adds level-6 children, but 5 + 1 < 6 fails, so those nodes' own
		// children are never loaded.
		int children = node.loadChildren();
		for (int i = 0; i < children; i++) {
			final NoteCategory n = node.getChild(i);
			treeBuilder.addNodeToParent(node, n);
			if (initialLevel + 1 < TREE_LEVEL) {
				buildTree(treeBuilder, n, initialLevel + 1);
			}
		}
	}
	
	/**************处理目录节点的菜单操作
	 * 
	 *******************************************************************************/
	private boolean handleNodeAction(int itemId, NoteCategory selectedNode) {
        boolean handled = false;
        if (itemId==R.id.newChildNoteCategory)
        {
			// The level decides below whether the new node goes under the selected node or under
			// its parent.
			int level = 0;
			try {
				level = this.treeStateManager.getLevel(selectedNode);
			}catch (Exception e) {
				//节点不在当前树中时，level保持为0
			}
    		NoteStore currStore = selectedNode.getStore();
    		NoteCategory tmpTag = new NoteCategory();
            tmpTag.setStore(currStore);
            // A random UUID gives the new category its id before the user names it.
            tmpTag.setId(UUID.randomUUID().toString());
            tmpTag.setName(this.activity.getResources()
        			.getString(R.string.newTreeNodeDefaultName));
            
			// With TREE_LEVEL 6, a node at level 4 gets a child at level 5. A node at level 5
			// fails the test (6 < 6 is false), so the new node goes under that node's parent
			// instead.
			if ((level + 1)<TREE_LEVEL) {
				//那么就可以在这个节点下面新建一个子节点
				if (selectedNode!=null) {
					tmpTag.setArea(selectedNode.getArea());
					tmpTag.setParent(selectedNode);
					NoteCategory firstChild = selectedNode.getChild(0);
					// Inserting before the current first child puts the new node at the top of the
					// parent's children in the tree state.
					this.treeStateManager.addBeforeChild(selectedNode, tmpTag, firstChild);
				}
	    		this.showNewNodeDialog(tmpTag);
			}
			else {
				//层数已满，在父节点下面新建节点
				selectedNode = selectedNode.getParent();
				if (selectedNode==null) {
					//没有父节点时，所选的就是根了。
					selectedNode = currStore.getRootCategory();
				}
				if (selectedNode != null) {
	                this.attachNode(tmpTag, selectedNode);
		    		this.showNewNodeDialog(tmpTag);
				}
			}
	        handled = true;
        } else if (itemId==R.id.newForwardNoteCategory) {
    		// Creates a sibling: the new node is attached to the selected node's parent, or to the
    		// store root when there is no parent.
    		NoteStore currStore = selectedNode.getStore();
    		NoteCategory tmpTag = new NoteCategory();
    		
            tmpTag.setStore(currStore);
            tmpTag.setId(UUID.randomUUID().toString());
            tmpTag.setName(this.activity.getResources()
			.getString(R.string.newTreeNodeDefaultName));
            
            //在父节点下面新建节点
            selectedNode = selectedNode.getParent();
			if (selectedNode==null) {
				//没有父节点时，所选的就是根了。
				selectedNode = currStore.getRootCategory();
			}
			if (selectedNode != null) {
                this.attachNode(tmpTag, selectedNode);
	    		this.showNewNodeDialog(tmpTag);
			}
        	
        	handled = true;
        }else if (itemId==R.id.noteCategoryIcon) {
        	// Stored in the field, which outlives this call while the icon popup stays open.
        	this.selectedNode = selectedNode;
        	// A layout is inflated on every request, but only the first one becomes the popup's
        	// content; later calls use the fresh view only as the anchor for showAtLocation.
        	View myLayout = this.activity.getLayoutInflater().
                                   inflate(R.layout.gridview, null);
        	if (this.iconPopup==null) {
		    	this.iconPopup = new PopupWindow(myLayout,
		    					LayoutParams.MATCH_PARENT, 
		    					LayoutParams.WRAP_CONTENT,
		    					true);

		    	this.iconPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		    	// A background drawable is set so that, together with setOutsideTouchable, a touch
		    	// outside the popup dismisses it.
		    	this.iconPopup.setBackgroundDrawable(new BitmapDrawable());
		    	this.iconPopup.setOutsideTouchable(true);

        		List nameList = new ArrayList();
        		String[] names = null;
        		try {
        			// Icon file names are listed from the CustomIcons assets folder, and the
        			// adapter receives them along with that folder prefix.
        			names = this.activity.getApplicationContext().getAssets().list("CustomIcons");
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        		for (String s : names) {
        			nameList.add(s);
        		}
        		//取所有自定义的图片
			    this.iconAdapter = new EmoticonGridAdapter(this.activity, nameList.size());
			    this.iconAdapter.setSource("CustomIcons/", nameList);

			    this.gridView = (GridView) myLayout.findViewById(R.id.grid);
			    this.gridView.setAdapter(this.iconAdapter);
		    	
		        DisplayMetrics metrics = new DisplayMetrics();
		        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    	// The column count comes from the screen height, using integer division: for
		    	// example, heightPixels 1280 gives (1280 - 10) / 100 = 12 columns.
		    	int columnCount = (metrics.heightPixels-10)/100;
		    	this.gridView.setNumColumns(columnCount);
			    this.gridView.setOnItemClickListener(new CustomIconItemClickListener(this));
        	}
            // Anchored at the top of the window, offset 10 px horizontally and 80 px vertically.
            this.iconPopup.showAtLocation(myLayout, Gravity.TOP, 10, 80);
        	handled = true;
        }else if (itemId==R.id.renameNoteCategory) {
        	//重新命名，点这个菜单时，弹出对话框，让用户输入集合名字
        	AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);

        	alert.setTitle(R.string.inputTreeNodeTitle);

        	View myLayout = this.activity.getLayoutInflater().
        										inflate(R.layout.input_dialog, null);
        	alert.setView(myLayout);

        	// The field is emptied and then filled with the node's current name, so the user edits
        	// the existing name.
        	EditText nameEdit = (EditText)myLayout.findViewById(R.id.tagLabelName);
	        if (nameEdit!=null) {
	            nameEdit.setText("");
	            nameEdit.append(selectedNode.getName());
	            nameEdit.requestFocus();
	        }
	        
        	// OK hands the field and the node to NodeRenameListener; Cancel goes to
        	// RefreshDialogClickListener.
        	alert.setPositiveButton("OK", new NodeRenameListener(this, nameEdit, selectedNode));
        	alert.setNegativeButton(R.string.noteDeleteCancel, 
					new RefreshDialogClickListener(this));
        	alert.create().show();
			handled = true;
        } else if (itemId==R.id.deleteNoteCategory) {
        	//删除节点及其子节点
			this.treeStateManager.removeNodeRecursively(selectedNode);
	        NoteStore currStore = selectedNode.getStore();
	        currStore.deleteCategory(selectedNode);
        	this.treeView.invalidateViews();
			handled = true;
		} else if (itemId==R.id.currentStore_settings) {
        	//设置笔记本的自定义设置内容，这是一个新对话框
        	Intent i = new Intent(this.activity, NoteStorePreferences.class);
        	// The store path travels as the storeFile extra, which NoteStorePreferences.onCreate
        	// reads to open the same store.
        	i.putExtra("storeFile",selectedNode.getStore().getStorePath());
        	this.activity.startActivity(i);
			handled = true;
        } else if (itemId==R.id.emptyNoteCategory) {
        	if (selectedNode!=null) {
	        	NoteStore currStore = selectedNode.getStore();
	        	// After the store empties its trash, both the tree and MainActivity's current item
	        	// list are refreshed.
	        	currStore.emptyTrash();
	        	this.treeAdapter.notifyDataSetChanged();
	        	MainActivity.getInstance().reloadCurrentItems();
        	}
			handled = true;
        } else if (itemId==R.id.recoveryNoteCategory) {
        	if (selectedNode!=null) {
	        	NoteStore currStore = selectedNode.getStore();
	        	currStore.restoreNotes("");
	        	// The tree and the main list are refreshed just as after emptying the trash.
	        	this.treeAdapter.notifyDataSetChanged();
	        	MainActivity.getInstance().reloadCurrentItems();
        	}
			handled = true;
		}
		
		// Ids not listed above return false, so the caller can pass the item on.
		return handled;
	}
	
	/***************上下文菜单，适用于点树节点
	 * 
	 *******************************************************************************/
	public final void prepareContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
		// The row position from the menu info selects the node. The full category_context menu is
		// inflated, and items are then hidden or shown according to the node's type.
		AdapterView.AdapterContextMenuInfo contextMenuInfo = 
  			(AdapterView.AdapterContextMenuInfo) menuInfo;
		NoteCategory selectedNode = 
  			this.treeAdapter.getItem(contextMenuInfo.position);
		if (selectedNode!=null) {
			this.activity.getMenuInflater().inflate(R.menu.category_context, menu);
			//非普通节点不能删除
			if (selectedNode.getType() != TYPE_NORMAL) {
				// For any special node, delete is hidden. A trash node also hides create, icon and
				// rename, and shows empty and recover. A store node shows settings and hides
				// sibling creation. Any other special type hides both create items. Trash is
				// tested before store, so a type with both bits gets the trash menu.
				MenuItem pluginMenu = menu.findItem(R.id.deleteNoteCategory);    
				if (pluginMenu.isVisible()) {
					pluginMenu.setVisible(false);
				}
				if (0!=(selectedNode.getType() & TYPE_TRASH)) {
					pluginMenu = menu.findItem(R.id.newChildNoteCategory);    
					if (pluginMenu.isVisible()) {
						pluginMenu.setVisible(false);
					}
					pluginMenu = menu.findItem(R.id.newForwardNoteCategory);    
					if (pluginMenu.isVisible()) {
						pluginMenu.setVisible(false);
					}
					pluginMenu = menu.findItem(R.id.noteCategoryIcon);    
					if (pluginMenu.isVisible()) {
						pluginMenu.setVisible(false);
					}
					pluginMenu = menu.findItem(R.id.renameNoteCategory);    
					if (pluginMenu.isVisible()) {
						pluginMenu.setVisible(false);
					}
					pluginMenu = menu.findItem(R.id.emptyNoteCategory);    
					if (!pluginMenu.isVisible()) {
						pluginMenu.setVisible(true);
					}
					pluginMenu = menu.findItem(R.id.recoveryNoteCategory);    
					if (!pluginMenu.isVisible()) {
						pluginMenu.setVisible(true);
					}
				} else if (0!=(selectedNode.getType() & TYPE_STORE)) {
					//那么就是那个笔记本在进行设置
					pluginMenu = menu.findItem(R.id.currentStore_settings);    
					if (!pluginMenu.isVisible()) {
						pluginMenu.setVisible(true);
					}
					pluginMenu = menu.findItem(R.id.newForwardNoteCategory);    
					if (pluginMenu.isVisible()) {
						pluginMenu.setVisible(false);
					}
				} else {
					pluginMenu = menu.findItem(R.id.newChildNoteCategory);    
					if (pluginMenu.isVisible()) {
						pluginMenu.setVisible(false);
					}
					pluginMenu = menu.findItem(R.id.newForwardNoteCategory);    
					if (pluginMenu.isVisible()) {
						pluginMenu.setVisible(false);
					}
				}
			}
		}
	}
	
	/***************内部函数，新建节点后输入名字的对话框
	 * 
	 *******************************************************************************/
	private void showNewNodeDialog(final NoteCategory selectedNode) {
    	// Same layout as the rename dialog, but OK goes to NodeRenameDialogListener and Cancel to
    	// NodeDeleteListener, each with the new node that the callers have already placed in the
    	// tree state.
    	AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);

    	alert.setTitle(R.string.inputTreeNodeTitle);

    	View myLayout = this.activity.getLayoutInflater().
    										inflate(R.layout.input_dialog, null);
    	alert.setView(myLayout);

    	EditText nameEdit = (EditText)myLayout.findViewById(R.id.tagLabelName);
        if (nameEdit!=null) {
            nameEdit.setText("");
            nameEdit.append(selectedNode.getName());
            nameEdit.requestFocus();
        }
        
    	alert.setPositiveButton("OK", new NodeRenameDialogListener(this, nameEdit, selectedNode));
    	alert.setNegativeButton(R.string.noteDeleteCancel, new NodeDeleteListener(this, selectedNode));
    
    	alert.create().show();
	}
	
	/**
	 * Replaces the activity used for inflation and dialogs and registers it as a node listener;
	 * since nodeListeners is a list, calling this twice adds the activity twice.
	 */
	public final void setActivity(MainActivity a) {
		this.activity = a;
		addNodeListener(a);
	}

	public final void addNodeListener(NodeListener listener) {
		this.nodeListeners.add(listener);
	}
	
	/**
	 * The options menu is built from the same category_context resource as the context menu.
	 */
	public final boolean createOptionsMenu(Menu menu) {
    	MenuInflater inflater = this.activity.getSupportMenuInflater();
    	inflater.inflate(R.menu.category_context, menu);
		return true;
	}
	public final boolean onMainMenuItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = false;
        // In the options menu, the create-child and create-sibling ids are reused to open the app
        // settings and the current store's settings. Every other id acts on the selectedNode field
        // rather than on a clicked row.
        if (item.getItemId() == R.id.newChildNoteCategory) {
	    	Intent i = new Intent(this.activity, MainPreferences.class);
	    	this.activity.startActivity(i);
	    	handled = true;
        } else if (item.getItemId() == R.id.newForwardNoteCategory) {
        	//设置笔记本的自定义设置内容，这是一个新对话框
        	Intent i = new Intent(this.activity, NoteStorePreferences.class);
        	i.putExtra("storeFile",NoteManager.getInstance().getCurrentStore().getStorePath());
        	this.activity.startActivity(i);
        	handled = true;
        } else {
        	//这里就是所选的NoteCategory的内容
			handled = this.handleNodeAction(item.getItemId(), selectedNode);
        }

        return handled;
	}
	
	/**
	 * Reads the row position from the item's menu info, so this relies on the menu having been
	 * opened on the tree's adapter view.
	 */
	public final boolean onContextItemSelected(MenuItem pluginMenu) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = 
			(AdapterView.AdapterContextMenuInfo) pluginMenu.getMenuInfo();
		NoteCategory selectedNode = 
			this.treeAdapter.getItem(contextMenuInfo.position);
		return this.handleNodeAction(pluginMenu.getItemId(), selectedNode);
	}

	/***************内部函数，把新建节点树装到Tree里面来
	 *******************************************************************************/
	private boolean attachNode(NoteCategory node, NoteCategory correntNode) {
		boolean success = false;
		if (correntNode != null) {
			node.setArea(correntNode.getArea());
			node.setParent(correntNode);
			NoteCategory firstChild = correntNode.getChild(0);
			this.treeStateManager.addBeforeChild(correntNode, node, firstChild);
			this.treeAdapter.notifyDataSetChanged();
			success = true;
		}
		return success;
	}

}
