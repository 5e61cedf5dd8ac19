/*
 * Keeps the dialogs on screen in a fixed array used as a stack, plus a list of dialogs waiting
 * their turn. showDialog either pushes a dialog and calls its show, or queues it; act updates
 * every stacked dialog and, once the stack is empty, shows the head of the queue. Drawing runs
 * bottom to top, while touch and key events go only to the top dialog. Each shown dialog gets this
 * stage as its dismiss listener, so after its fade-out it calls dismiss(id), which takes it off
 * the stack.
 */
package com.ralvanix.cardgame.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ralvanix.cardgame.utils.LogUtils;

import java.util.ArrayList;

/**
 * 用于管理Dialog的堆，如果对话框千万仔细点。对话框最多支持32个排队
 */
@SuppressWarnings("unused")
public class DialogStage extends Stage implements IDialog.IDialogDismissListener {
	//队列大小
	private final IDialog[] dialog_stack = new IDialog[32];
	//对头
	private int stack_top = 0;
	boolean dialog_visible;
	
	//待添加的对话框
	private final ArrayList<IDialog> pending_dialog_array = new ArrayList<IDialog>(10);
	
	/**
	 * @param width 宽
	 * @param height 高
	 * @param spriteBatch SpriteBatch的指针
	 */
	public DialogStage(int width, int height, SpriteBatch spriteBatch) {
		super(width, height, false, spriteBatch, false);
	}

	public boolean isDialogInStack(int dialog_id) {
		boolean ret = false;
		for (int i = 0; i < stack_top; i++) {
			IDialog dialog = dialog_stack[i];
			if (dialog.getDialogId() == dialog_id) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public boolean isDialogInPendingArray(int dialog_id) {
		boolean ret = false;
		for (int i = 0; i < pending_dialog_array.size(); i++) {
			IDialog dialog = pending_dialog_array.get(i);
			if (dialog == null) continue;
			
			if (dialog.getDialogId() == dialog_id) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * 显示对话框
	 * @param dialog 对话框接口
	 * @param immediately 是否立即弹出，意思是立即压栈！
	 * */
	public void showDialog(IDialog dialog, boolean immediately) {
		if (dialog == null) return;
		
		// Calling this again for the dialog already on top does nothing, unless it is fading out:
		// then it waits in the pending list to show again. Any other dialog is pushed if asked to
		// show immediately or if the stack is empty. Otherwise it waits in the pending list.
		if (stack_top > 0 && dialog == dialog_stack[stack_top - 1] && dialog.isDismissing()) {
			pending_dialog_array.add(dialog);
		} else if (stack_top <= 0 || dialog != dialog_stack[stack_top - 1]) {
			// A dialog pushed immediately sits above the current top: the ones below keep drawing
			// and acting but no longer receive input.
			if (immediately) {
				//如果需要立即显示
				dialog.setIDialogDismissListener(this);
				dialog.show();
				dialog_stack[stack_top++] = dialog;
			} else if (stack_top <= 0) {
				dialog.setIDialogDismissListener(this);
				dialog.show();
				dialog_stack[stack_top = 0] = dialog;
				++stack_top;
			} else {
				//添加到未决队列
				pending_dialog_array.add(dialog);
			}
		}
	}
	
	/**
	 * Only starts the top dialog's fade-out; the dialog leaves the stack later, through
	 * dismiss(int).
	 */
	public void dismissDialogOnTop() {
		if (stack_top < 1) return;
		
		IDialog dialog = dialog_stack[stack_top - 1];
		if (dialog == null) return;		
		dialog.dismiss();
	}
	
	public IDialog getDialogOnTop() {
		if (stack_top < 1) return null;
		else return dialog_stack[stack_top - 1];
	}
	
	public void dismissDialogIfOnTop(int dialog_id) {
		if (stack_top < 1) return;
		
		IDialog dialog = dialog_stack[stack_top - 1];
		Gdx.app.log("dialogstage", "---- " + dialog_id);
		if (dialog.getDialogId() == dialog_id) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Fades out the lowest stacked dialog with this id, and drops waiting entries with the same id
	 * from the pending list.
	 */
	public void dismissDialogIfInStack(int dialog_id) {
		for (int i = 0; i < stack_top; i++) {
			IDialog dialog = dialog_stack[i];
			if (dialog.getDialogId() == dialog_id) {
				dialog.dismiss();
				break;
			}
		}
		
		for (int i = 0; i < pending_dialog_array.size(); i++) {
			IDialog dialog = pending_dialog_array.get(i);
			if (dialog != null && dialog.getDialogId() == dialog_id) {
				pending_dialog_array.remove(i);
			}
		}
	}
	
	/**
	 * 清除所有对话框
	 */
	public void clearDialogs() {
		LogUtils.out("===clear dialogs");
		// Drops waiting and stacked dialogs without calling dismiss on them: none of them fades
		// out, and with stack_top at 0 they are no longer acted, drawn or given input.
		pending_dialog_array.clear();
		stack_top = 0;
	}
	
	/**
	 * 是否正在有窗口弹出
	 * @return 正在弹出则返回true，否则为false
	 */
	public boolean hasDialogPoping() {
		// A top dialog that is fading out is still drawn but does not count as showing.
		return stack_top > 0 && dialog_stack[stack_top - 1].dismissing == false;
	}

	@Override
	public void dismiss(int dialog_id) {
		if (stack_top < 1) return;
		
		int target_idx = -1;
		// Searches from the top down, so with duplicate ids the top-most entry is removed.
		// Example: stack A, B, C with B matching gives target_idx 1 and stack_top 2, and C shifts
		// down to slot 1.
		for (int i = stack_top - 1; i >= 0; i--) {
			IDialog dialog = dialog_stack[i];
			if (dialog.getDialogId() == dialog_id) {
				target_idx = i;
				break;
			}
		}
		
		if (target_idx != -1) {
			dialog_stack[target_idx] = null;
			--stack_top;
			
			for (int i = target_idx; i < stack_top; i++) {
				dialog_stack[i] = dialog_stack[i + 1];
			}
		}
	}

	@Override
	public void act(float delta) {
		for (int i = 0; i < stack_top; i++) {
			if (dialog_stack[i] != null) {
				dialog_stack[i].act(delta);
			}
		}
		
		// At most one waiting dialog is promoted per frame, and only onto an empty stack; a null
		// head is removed without being shown.
		if (stack_top <= 0 && pending_dialog_array.size() > 0) {
			IDialog dialog = pending_dialog_array.get(0);
			if (dialog != null) {
				dialog.setIDialogDismissListener(this);
				dialog.show();
				dialog_stack[stack_top = 0] = dialog;
				++stack_top;
			}
			
			pending_dialog_array.remove(0);
		}
	}
	
	@Override
	public void draw() {
		for (int i = 0; i < stack_top; i++) {
			if (dialog_stack[i] != null) {
				dialog_stack[i].draw();
			}
		}
	}
	
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		// Returns true whenever a dialog is stacked, whatever the top dialog returns, and false
		// only when the stack is empty; touchDragged, touchUp, keyUp and keyTyped follow the same
		// rule.
		boolean ret = true;
		if (stack_top < 1) ret = false;
		else {
			dialog_stack[stack_top - 1].touchDown(x, y, pointer, button);
		}
		
		return ret;
	}
	
	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		boolean ret = true;
		if (stack_top < 1) ret = false;
		else {
			dialog_stack[stack_top - 1].touchDragged(x, y, pointer);
		}
		
		return ret;
	}
	
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		boolean ret = true;
		if (stack_top < 1) ret = false;
		else {
			dialog_stack[stack_top - 1].touchUp(x, y, pointer, button);
		}

		return ret;
	}
	
	@Override
	public boolean keyUp (int keyCode) {
		boolean ret = true;
		if (stack_top < 1) ret = false;
		else {
			dialog_stack[stack_top - 1].keyUp(keyCode);
		}
		
		return ret;
	}

	@Override
	public boolean keyTyped (char character) {
		boolean ret = true;
		if (stack_top < 1) ret = false;
		else {
			dialog_stack[stack_top - 1].keyTyped(character);
		}
		
		return ret;
	}
	
	@Override
	public void resize(float width, float height) {
	}
}
