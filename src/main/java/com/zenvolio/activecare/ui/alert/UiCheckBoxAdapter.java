/*
 * Supplies a CheckBox for each choice label to a list and records which positions are checked in a
 * sparse array keyed by position. Subtype 3 keeps at most one checked entry by clearing the array
 * on every change, while subtype 4 lets each box keep its own state. A dash-separated string of
 * 1-based ids marks boxes as selected at start, and getInputText turns the checked positions back
 * into the same dash-separated 1-based form.
 */
package com.zenvolio.activecare.ui.alert;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenvolio.innodme.util.Log;

import java.util.List;
import java.util.Vector;

public class UiCheckBoxAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
    
    private Context context;
    private Vector<String> iChoiceLabels;
    
    private SparseBooleanArray mCheckStates;
    private int iSubType;   //3: single choice, 4: multiple choice
    String[] iDefaultSelections;
    protected String iDealutSlectedIds; 
    
    public UiCheckBoxAdapter(Context c,List<String> choiceLabels, int aSubType, String aDefaultResp) {
        context = c;
        // The caller must pass a Vector; any other List type fails this cast.
        iChoiceLabels = (Vector<String>)choiceLabels;
        mCheckStates = new SparseBooleanArray(iChoiceLabels.size());
        iSubType = aSubType;
        iDealutSlectedIds = aDefaultResp;
        populateDefaultSelections();
    }

    private void populateDefaultSelections(){
        // The default response must be non-null, and each dash-separated part must parse as an
        // integer when isSelected runs.
        iDefaultSelections = iDealutSlectedIds.split("-");
    }
    
    private boolean isSelected(int pos){
        boolean lSelection = false;
        // Stored ids are 1-based, so with defaults "1-3" positions 0 and 2 report true.
        int lSelctPos = pos+1;
        for (int i = 0; i < iDefaultSelections.length; i++) {
            if (Integer.parseInt(iDefaultSelections[i]) == lSelctPos){
                lSelection = true;
                break;
            }
         }// for
        return lSelection;
    }// isSelected
    
    String choiceLabel;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        choiceLabel  = iChoiceLabels.get(position);
        // A new CheckBox is built on every call, and convertView is not reused.
        CheckBox cb = new CheckBox(context);
        cb.setText(choiceLabel);
        cb.setTag(Integer.valueOf(position));
        
        // The stored state is restored before the listener is attached, so this call cannot fire
        // onCheckedChanged and rewrite the array.
        cb.setChecked(mCheckStates.get(position, false));
        cb.setOnCheckedChangeListener(this);
        // Defaults set the view's selected flag, not its checked state, so they do not reach
        // getInputText.
        if (isSelected(position))
            cb.setSelected(true);
        
       if (iSubType == 3) 
            cb.setFocusable(false);

        return cb;
    }

    @Override
    public int getCount() {
        if (iChoiceLabels == null)
        	return 0;
      
        return iChoiceLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isChecked(int position) {
        return mCheckStates.get(position, false);
    }

    public void setChecked(int position, boolean isChecked) {
        mCheckStates.put(position, isChecked);
        notifyDataSetChanged();
    }

    public void toggle(int position) {
        setChecked(position, !isChecked(position));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        if (iSubType == 4) {
            Integer i = (Integer) buttonView.getTag();
            mCheckStates.put(i, isChecked);
            
        } else if (iSubType == 3) {
            Integer i = (Integer) buttonView.getTag();
            // Clearing first leaves only the touched position in the array, and the refresh then
            // redraws every other box unchecked.
            mCheckStates.clear();
            mCheckStates.put(i, isChecked);
            notifyDataSetChanged();
        }
    }// onCheckedChanged

    public String getInputText() {
        String lSelectedIds = null;
        // SparseBooleanArray keeps keys in ascending order, so checked positions 0 and 2 give
        // "1-3"; null is returned when nothing is checked.
        int _count = mCheckStates.size();
        for (int i = 0; i < _count; i++) {
            boolean ischecked = mCheckStates.valueAt(i);
            if (ischecked == false)
                continue;

            int pos = mCheckStates.keyAt(i);
            String choice = iChoiceLabels.get(pos);
            Log.d("MUTLIPLE-CHOICE", choice);
            if (lSelectedIds == null)
                lSelectedIds = String.valueOf(pos + 1);
            else
                lSelectedIds += ("-" + String.valueOf(pos + 1));

        }// for
        return lSelectedIds;
    }// getInputText
}
