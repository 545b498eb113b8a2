/*
 * Holds one exam question as loaded from text data together with the answer entered for it, and
 * carries both between Android components as a Parcelable. The question fields (content, parent
 * content and media, options, hint, video details) sit beside the answer fields (spaces count, a
 * ten-slot answer array, answer text and score), and plain getters and setters read and write
 * them. A Parcel keeps no field names, so writeToParcel and CREATOR.createFromParcel must handle
 * the same fields in the same order with the same types. Booleans travel as the ints 1 and 0.
 */
package com.norbemex.wisdom.study.message.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PXPExamQuestionCsvInfo implements Parcelable {
    /**
     * Unlike the other string fields, level has no default, so it stays null until
     * setQuestionLevel is called, and a null is written to the parcel and read back as null.
     */
    private String level;
    private String uid = "";
    private String content = "";
    private String parentContent = "";
    private boolean foldQuestion = false;
    private boolean foldParentQuestion = false;
    private String type = "";
    private String score = "";
    private String questionAnswer = "";
    private String file = "";
    private String parentFile = "";
    /**
     * Options are only added one at a time through addAnswerOption, but getOptionList hands out
     * this same list, so edits made through it change this object.
     */
    private ArrayList < String > optionList = new ArrayList<String >();
    private String hintText = "";
    private boolean isReadHintText = false;
    private boolean isHasVideo = false;
    private String videoCost = "";
    private boolean isReadVideo = false;
    private String videoUid = "";

    // question answer
    private int count = 1;
    /**
     * Fixed at ten slots, each starting as the empty string; the array reference is never
     * replaced, so the parcel round trip reads back into an array of the length that was written.
     */
    private String[] answerList = { "", "", "", "", "", "", "", "", "", "" };
    private String answerText = "";
    private String answerScore = "";

    public String getQuestionLevel() {
        return this.level;
    }

    public void setQuestionLevel(String input) {
        this.level = input;
    }

    public String getQuestionUid() {
        return this.uid;
    }

    public void setQuestionUid(String input) {
        this.uid = input;
    }

    public String getQuestionContent() {
        return this.content;
    }

    public void setQuestionContent(String input) {
        this.content = input;
    }

    public String getParentContent() {
        return this.parentContent;
    }

    public void setParentContent(String input) {
        this.parentContent = input;
    }

    public boolean getFoldQuestion() {
        return this.foldQuestion;
    }

    public void setFoldQuestion(boolean input) {
        this.foldQuestion = input;
    }

    public boolean getFoldParentQuestion() {
        return this.foldParentQuestion;
    }

    public void setFoldParentQuestion(boolean input) {
        this.foldParentQuestion = input;
    }

    public String getQuestionType() {
        return this.type;
    }

    public void setQuestionType(String input) {
        this.type = input;
    }

    public String getQuestionScore() {
        return this.score;
    }

    public void setQuestionScore(String input) {
        this.score = input;
    }

    public String getQuestionAnswer() {
        return this.questionAnswer;
    }

    public void setQuestionAnswer(String input) {
        this.questionAnswer = input;
    }

    public String getMediaFile() {
        return this.file;
    }

    public void setMediaFile(String input) {
        this.file = input;
    }

    public String getParentMediaFile() {
        return this.parentFile;
    }

    public void setParentMediaFile(String input) {
        this.parentFile = input;
    }

    public String getHintText() {
        return this.hintText;
    }

    public void setHintText(String input) {
        this.hintText = input;
    }

    public boolean isReadHintText() {
        return this.isReadHintText;
    }

    public void setReadHintText(boolean input) {
        this.isReadHintText = input;
    }

    public boolean isHasVideo() {
        return this.isHasVideo;
    }

    public void setHasVideo(boolean input) {
        this.isHasVideo = input;
    }

    public String getVideoCostStr() {
        return this.videoCost;
    }

    public void setVideoCost(String input) {
        this.videoCost = input;
    }

    /**
     * Parses videoCost as a whole number and falls back to -1 when that fails: "30" gives 30,
     * while "" or "3.5" give -1. A stored "-1" also gives -1, so the result alone cannot tell that
     * value from an unparsable one.
     */
    public int getVideoCostInt() {
        int retInt = -1;

        try {
            retInt = Integer.parseInt(this.videoCost);
        } catch (Exception err) {
        }

        return retInt;
    }

    public boolean isReadVideo() {
        return this.isReadVideo;
    }

    public void setReadVideo(boolean input) {
        this.isReadVideo = input;
    }

    public String getVideoUid() {
        return this.videoUid;
    }

    public void setVideoUid(String input) {
        this.videoUid = input;
    }

    /**
     * Returns the stored list itself rather than a copy, so callers that add or remove items
     * change this question's options.
     */
    public ArrayList < String > getOptionList() {
        return this.optionList;
    }

    public void addAnswerOption(String input) {
        this.optionList.add(input);
    }

    /**
     * Starts at 1 and is stored and parcelled exactly as given.
     */
    public int getSpacesCount() {
        return this.count;
    }

    public void setSpacesCount(int input) {
        this.count = input;
    }

    /**
     * Returns the stored array itself, so writing into it changes the answers just as
     * updatetAnswerList does.
     */
    public String[] getAnswerList() {
        return this.answerList;
    }

    /**
     * The index must be 0 to 9; any other index throws ArrayIndexOutOfBoundsException and leaves
     * the array unchanged.
     */
    public void updatetAnswerList(String input, int index) {
        this.answerList[index] = input;
    }

    public String getAnswerText() {
        return this.answerText;
    }

    public void setAnswerText(String input) {
        this.answerText = input;
    }

    /**
     * Maps an empty score to "0", so a question whose score was never set reads as "0", while any
     * other text such as "5" is returned unchanged. A null score, from setAnswerScore(null) or
     * from a parcel that carried null, makes equals throw a NullPointerException.
     */
    public String getAnswerScore() {
        if (this.answerScore.equals("")) {
            return "0";
        } else {
            return this.answerScore;
        }
    }

    public void setAnswerScore(String input) {
        this.answerScore = input;
    }

    /**
     * The new object starts with every field at its default, and each read below then overwrites
     * one field in turn.
     */
    public static final Parcelable.Creator < PXPExamQuestionCsvInfo > CREATOR = new Parcelable.Creator < PXPExamQuestionCsvInfo > () {
        @Override
        public PXPExamQuestionCsvInfo createFromParcel(Parcel source) {
            // Every field is read back in the order writeToParcel writes it.
            PXPExamQuestionCsvInfo info = new PXPExamQuestionCsvInfo();

            info.level = source.readString();
            info.uid = source.readString();
            info.content = source.readString();
            info.parentContent = source.readString();
            // A flag comes back true only for the int 1 that writeToParcel writes for true; any
            // other value gives false.
            info.foldQuestion = source.readInt() == 1;
            info.foldParentQuestion = source.readInt() == 1;
            info.type = source.readString();
            info.score = source.readString();
            info.questionAnswer = source.readString();
            info.file = source.readString();
            // readList appends to the list it is given, here the new object's empty optionList, so
            // the result holds exactly the parcelled options.
            source.readList(info.optionList, PXPExamQuestionCsvInfo.class
                    .getClassLoader());
            info.count = source.readInt();
            info.hintText = source.readString();
            info.videoCost = source.readString();
            info.answerText = source.readString();
            // Fills the existing ten-slot answerList in place, so its length has to match the
            // length of the array that was written.
            source.readStringArray(info.answerList);
            info.parentFile = source.readString();
            info.isReadHintText = source.readInt() == 1;
            info.isHasVideo = source.readInt() == 1;
            info.isReadVideo = source.readInt() == 1;
            info.videoUid = source.readString();
            info.answerScore = source.readString();

            return info;
        }

        @Override
        public PXPExamQuestionCsvInfo[] newArray(int size) {
            return new PXPExamQuestionCsvInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order createFromParcel reads them; moving, adding or removing a
     * line here without the matching change there shifts every later read onto the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.level);
        dest.writeString(this.uid);
        dest.writeString(this.content);
        dest.writeString(this.parentContent);

        if (this.foldQuestion)
            dest.writeInt(1);
        else
            dest.writeInt(0);

        if (this.foldParentQuestion)
            dest.writeInt(1);
        else
            dest.writeInt(0);

        dest.writeString(this.type);
        dest.writeString(this.score);
        dest.writeString(this.questionAnswer);
        dest.writeString(this.file);
        dest.writeList(optionList);

        dest.writeInt(this.count);
        dest.writeString(this.hintText);
        dest.writeString(this.videoCost);
        dest.writeString(this.answerText);
        dest.writeStringArray(this.answerList);
        dest.writeString(this.parentFile);
        // These three flags use the ternary form, which writes the same 1 or 0 as the if/else
        // blocks above.
        dest.writeInt(this.isReadHintText ? 1 : 0);
        dest.writeInt(this.isHasVideo ? 1 : 0);
        dest.writeInt(this.isReadVideo ? 1 : 0);
        dest.writeString(this.videoUid);
        dest.writeString(this.answerScore);
    }
}
