/*
 * Shows an exclusive-choice list as a title TextView above an Android RadioGroup, with one
 * RadioButton child per element. The RadioGroup's children are the element list itself: positions
 * are child indexes, and the selection is found by mapping the group's checked button id back to a
 * child index. The choiceType argument is ignored, and image and font arguments are not stored.
 * The first element inserted into an empty group becomes checked.
 */
package com.tordetix.android.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Objects;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class RadioBoxGroup extends GroupItem
{

    private LinearLayout view;
    private int fitPolicy;
    private MIDlet midlet;
    
    /**
     * Only insert adds children, and it always adds RadioButtons, so the cast in getRadioBox
     * holds.
     */
    private RadioGroup RadioBoxList = new RadioGroup(MIDlet.DEFAULT_ACTIVITY);


    private TextView titleView;

    public RadioBoxGroup(String label, int choiceType) {
        // choiceType is dropped, so every instance behaves as an exclusive group.
        this( label);
    }

    public RadioBoxGroup(String label) 
    {
        super(label);
        RadioBoxList.setOrientation(LinearLayout.VERTICAL);
        RadioBoxList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
        titleView.setText(label);
        MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(titleView);

        view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(titleView);
        view.addView(RadioBoxList);

    }

    public RadioBoxGroup(String label, String[] stringElements, Image[] imageElements) 
    {
        this(label);

        // A non-null imageElements must be at least as long as stringElements, otherwise indexing
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < stringElements.length; ++i)
        {
            if (imageElements == null)
            {
                append(stringElements[i], null);
            }
            else
            {
                append(stringElements[i], imageElements[i]);
            }
        }
    }

    private RadioButton getRadioBox(int index)
    {
    	// ViewGroup.getChildAt returns null for an index out of range, so callers then fail with
    	// NullPointerException rather than IndexOutOfBoundsException.
    	return (RadioButton)RadioBoxList.getChildAt(index);
    }
    @Override
    public int append(String stringPart, Image imagePart)
    {
        insert(RadioBoxList.getChildCount(), stringPart, imagePart);
        // Counted after the insert; with 2 buttons, the new one goes to position 2 and 2 is
        // returned.
        return RadioBoxList.getChildCount() - 1;
    }

    @Override
    public void insert(int elementNum, String stringPart, Image imagePart)
    {
        if ((elementNum < 0) || (elementNum > RadioBoxList.getChildCount()))
        {
            throw new IndexOutOfBoundsException();
        }

        Objects.requireNonNull(stringPart);

        RadioButton radioButton = new RadioButton(MIDlet.DEFAULT_ACTIVITY);
        // Each button gets its own id; getSelectedIndex and getSelectedFlags report positions.
        radioButton.setId(View.generateViewId());
        radioButton.setText(stringPart);
        
        // Inserting at elementNum shifts later buttons up one position; their ids do not change,
        // so a checked button stays checked at its new index.
        RadioBoxList.addView(radioButton, elementNum, 
       	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(radioButton);

        // This fires only when the group was empty before this insert; after deleteAll, the next
        // insert checks its button again.
        if (RadioBoxList.getChildCount()== 1)
        	setSelectedIndex(0, true);
        
    }

    @Override
    public void delete(int elementNum)
    {
   	   	RadioBoxList.removeViewAt(elementNum);
    }

    @Override
    public void deleteAll()
    {
        RadioBoxList.removeAllViews();
    }

    @Override
    public Image getImage(int elementNum)
    {
        return null;
    }

    @Override
    public String getString(int elementNum)
    {
        return getRadioBox(elementNum).getText().toString();
    }

    @Override
    public void set(int elementNum, String stringPart, Image imagePart )
    {
    	getRadioBox(elementNum).setText( stringPart );
    }

    @Override
    public boolean isSelected(int elementNum)
    {
        return getRadioBox(elementNum).isChecked();
    }

    @Override
    public int size()
    {
        return RadioBoxList.getChildCount();
    }

    @Override
    public int getSelectedIndex()
    {
        // With nothing checked the id is -1 (View.NO_ID), findViewById finds no view, and
        // indexOfChild of null yields -1.
        return RadioBoxList.indexOfChild(RadioBoxList.findViewById(RadioBoxList.getCheckedRadioButtonId()));
    }

    @Override
    public int getSelectedFlags(boolean[] selectedArray_return)
    {

        // Sets the checked entry's flag and clears the others; returns how many are selected.
        int index = getSelectedIndex();
        for (int i = 0; i < selectedArray_return.length; i++)
        {
            selectedArray_return[i] = i == index;
        }
        // If button 2 is checked, a 4-slot array becomes [F,F,T,F] and the method returns 1; with
        // none checked every slot is false and it returns 0.
        return index < 0 ? 0 : 1;
    }

    @Override
    public void setSelectedIndex(int elementNum, boolean selected)
    {
        if (selected)
        {
        	// A false flag does nothing, so this method never unchecks a button; RadioGroup.check
        	// unchecks the previously checked button itself.
        	RadioBoxList.check(getRadioBox(elementNum).getId());
        }
    }

    @Override
    public void setSelectedFlags(boolean[] selectedArray)
    {
        int i;
        int index = 0;
        // The first true flag wins, and index stays 0 when none is set.
        for (i = 0; i < selectedArray.length; i++)
        {
            if (selectedArray[i]) // check if selected
            {
                index = i;
                break;
            }
        }
        // A first true flag beyond the last button changes nothing; with 2 buttons, flags [F,F,T]
        // give index 2 and are ignored, while all-false flags check button 0.
        if (index < RadioBoxList.getChildCount())
        {
            setSelectedIndex(index, true);
        }
    }

    @Override
    public void setFitPolicy(int fitPolicy)
    {
        this.fitPolicy = fitPolicy;
    }

    @Override
    public int getFitPolicy()
    {
        return fitPolicy;
    }

    @Override
    public void setFont(int elementNum, Font font)
    {
    }

    @Override
    public Font getFont(int elementNum)
    {
        return null;
    }

    @Override
    public void dispose() 
    {

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init(MIDlet midlet, ViewGroup parent)
    {
        this.midlet = midlet;
    }

}
