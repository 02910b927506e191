/*
 * Fills both radio groups at runtime, one button per question count and one per difficulty label,
 * in array order, checking the button that matches the saved value. saveAndPlay turns each checked
 * button's child position back into a value, stores it, and starts GameScreenFaceActivity.
 */
package com.pelbeno.mathrival.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelbeno.mathrival.GameConstants;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.models.configs.Face2FaceGameConfig;

/**
 * Face-to-face settings: the number of questions and the difficulty, saved in Face2FaceGameConfig
 * under the keys GameScreenFaceActivity reads. Leaving the screen (back or PLAY) starts a round.
 */
public class SettingsFace2FaceGameActivity extends BaseActivity {

    /**
     * The checked button's position indexes this array; a saved count outside it leaves no button
     * checked.
     */
    public static final int[] QUESTION_COUNTS = {5, 10, 20, 30};

    private RadioGroup rgQuestionCount;
    private RadioGroup rgDifficulty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_face2face);

        rgQuestionCount = (RadioGroup) findViewById(R.id.rgQuestionCount);
        rgDifficulty = (RadioGroup) findViewById(R.id.rgDifficulty);

        // Same defaults as GameScreenFaceActivity: 20 questions, level 1.
        int questionCount = Face2FaceGameConfig.getInt(this, "numberOfQuestions", 20);
        for (int count : QUESTION_COUNTS) {
            addChoice(rgQuestionCount, String.valueOf(count), count == questionCount);
        }
        // Stored as an index into difficultyLevels, so position i in the group is level i.
        int difficulty = Face2FaceGameConfig.getInt(this, "difficulty", 1);
        for (int i = 0; i < GameConstants.difficultyLevels.length; i++) {
            addChoice(rgDifficulty, GameConstants.difficultyLevels[i], i == difficulty);
        }

        findViewById(R.id.btnSettingsPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndPlay();
            }
        });
    }

    private void addChoice(RadioGroup group, String label, boolean checked) {
        RadioButton button = new RadioButton(this);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        group.addView(button);
        // Checking comes after addView because RadioGroup gives a child without an id a generated
        // one when it is added, and check needs that id.
        if (checked) {
            group.check(button.getId());
        }
    }

    /**
     * Position of the checked button among the group's children, or -1 when none is checked.
     */
    private static int checkedIndex(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    private void saveAndPlay() {
        int questionIndex = checkedIndex(rgQuestionCount);
        // With -1, nothing was checked, so the stored value is left as it was.
        if (questionIndex >= 0) {
            Face2FaceGameConfig.put(this, "numberOfQuestions", QUESTION_COUNTS[questionIndex]);
        }
        int difficulty = checkedIndex(rgDifficulty);
        if (difficulty >= 0) {
            Face2FaceGameConfig.put(this, "difficulty", difficulty);
        }
        startActivity(new Intent(this, GameScreenFaceActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not cancel: it saves the choices and starts a round the same way PLAY does.
        saveAndPlay();
    }
}
