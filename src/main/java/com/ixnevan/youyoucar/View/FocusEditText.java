/*
 * Compound input field made of an EditText, an underline view and an icon, all inflated from one
 * layout and restyled whenever the EditText gains or loses focus. Colours, icons, hint and an
 * input-type index come from XML attributes, and bindData then applies the unfocused look, input
 * type and hint once. The focus listener calls focusChange, which reads the same fields, so values
 * set through the setters show only from the next focus change.
 */
package com.ixnevan.youyoucar.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnevan.youyoucar.R;

public class FocusEditText extends FrameLayout {
    private EditText editText;
    private View line;
    private ImageView imageView;
    /**
     * Zero means not set, and the matching colour is then left unchanged on a focus change.
     */
    private int normal_lineColor=0,focus_lineColor=0;
    private int normal_textColor=0,focus_textColor=0;
    /**
     * Drawable resource ids; 0 hides the icon for that focus state.
     */
    private int normal_img=0,focus_img=0;
    /**
     * Index into inputTypes, not an InputType flag value; the XML default 1 selects the phonetic
     * variation.
     */
    private int inputType=1;
    private String hint;
    private int hintColor=0;
    /**
     * Indexes 0 to 3 select password text, phonetic variation, phone and decimal number input.
     */
    private final int[] inputTypes={InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD,InputType.TYPE_TEXT_VARIATION_PHONETIC,InputType.TYPE_CLASS_PHONE,InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL};

    public FocusEditText(Context context) {
        super(context);
        // Without an AttributeSet, initAttrs and bindData never run, so every style field stays 0
        // and the icon's visibility is untouched until the first focus change.
        init(context);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttrs(context,attrs);
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initAttrs(context,attrs);
    }

    private void init(Context context){
        // Attaching to this view makes the inflated children its own, so the lookups below search
        // this FrameLayout.
        View root = LayoutInflater.from(context).inflate(R.layout.focus_edittext_layout,this,true);
        editText = root.findViewById(R.id.focus_edit_text);
        line = root.findViewById(R.id.focus_edit_text_line);
        imageView = root.findViewById(R.id.focus_edit_text_img);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusChange(hasFocus);
            }
        });

    }

    public void focusChange(boolean hasFocus){
        if(hasFocus){

            if(focus_lineColor!=0){
                line.setBackgroundColor(focus_lineColor);
            }
            if(focus_textColor !=0){
                editText.setTextColor(focus_textColor);
            }
            // When this state has no image, the icon is hidden rather than left showing the other
            // state's image.
            if(focus_img !=0){

                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(focus_img);
            }else {
                imageView.setVisibility(GONE);
            }
        }else{
            if(normal_lineColor !=0){
                line.setBackgroundColor(normal_lineColor);
            }
            if(normal_textColor !=0){
                editText.setTextColor(normal_textColor);
            }
            if(normal_img !=0){
                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(normal_img);
            }else {
                imageView.setVisibility(GONE);
            }
        }
    }

    private void initAttrs(Context context, AttributeSet attrs){
        // Values are copied into fields before the array is recycled, because a TypedArray must
        // not be read after recycle().
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.FocusEditText);

        normal_lineColor=typedArray.getColor(R.styleable.FocusEditText_normal_lineColor,0);
        focus_lineColor=typedArray.getColor(R.styleable.FocusEditText_focus_lineColor,0);
        normal_textColor=typedArray.getColor(R.styleable.FocusEditText_normal_textColor,0);
        focus_textColor=typedArray.getColor(R.styleable.FocusEditText_focus_textColor,0);
        normal_img=typedArray.getResourceId(R.styleable.FocusEditText_normal_img,0);
        focus_img=typedArray.getResourceId(R.styleable.FocusEditText_focus_img,0);
        inputType=typedArray.getInt(R.styleable.FocusEditText_inputType,1);
        hint=typedArray.getString(R.styleable.FocusEditText_hint);
        hintColor=typedArray.getColor(R.styleable.FocusEditText_hintColor,0);

        typedArray.recycle();

        bindData();

    }

    private void bindData(){
        // Starts in the unfocused style, since no focus event has arrived yet.
        focusChange(false);
        // The XML value must be 0 to 3; for example, 2 selects TYPE_CLASS_PHONE.
        editText.setInputType(inputTypes[inputType]);
        if(hintColor!=0){
            editText.setHintTextColor(hintColor);
        }
        editText.setHint(hint);
    }


    public EditText getEditText() {
        return editText;
    }

    public View getLine() {
        return line;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getNormal_lineColor() {
        return normal_lineColor;
    }

    public void setNormal_lineColor(int normal_lineColor) {
        this.normal_lineColor = normal_lineColor;
    }

    public int getFocus_lineColor() {
        return focus_lineColor;
    }

    public void setFocus_lineColor(int focus_lineColor) {
        this.focus_lineColor = focus_lineColor;
    }

    public int getNormal_textColor() {
        return normal_textColor;
    }

    public void setNormal_textColor(int normal_textColor) {
        this.normal_textColor = normal_textColor;
    }

    public int getFocus_textColor() {
        return focus_textColor;
    }

    public void setFocus_textColor(int focus_textColor) {
        this.focus_textColor = focus_textColor;
    }

    public int getNormal_img() {
        return normal_img;
    }

    public void setNormal_img(int normal_img) {
        this.normal_img = normal_img;
    }

    public int getFocus_img() {
        return focus_img;
    }

    public void setFocus_img(int focus_img) {
        this.focus_img = focus_img;
    }

    public int getInputType() {
        return inputType;
    }

    /**
     * Passes a raw InputType flag straight to the EditText and leaves the inputType field alone,
     * so getInputType keeps returning the XML index.
     */
    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setText(String s){
        editText.setText(s);
    }

}
