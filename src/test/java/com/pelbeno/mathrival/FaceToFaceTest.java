/*
 * Drives the two-player face-to-face game in GameScreenFaceActivity. Side 1 uses the plain views
 * and side 2 the Op views. Each test waits out the countdown, then answers by reading a side's
 * current question through reflection and clicking its right choice, and checks scores, question
 * counters, win and lose labels and the result panel. Round length and difficulty come from
 * Face2FaceGameConfig, which some tests set before launch and which SettingsFace2FaceGameActivity
 * saves. Timing is checked against the game's thread timers in real time through sleep and
 * waitFor.
 */
package com.pelbeno.mathrival;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelbeno.mathrival.activities.GameScreenFaceActivity;
import com.pelbeno.mathrival.activities.MainActivity;
import com.pelbeno.mathrival.activities.SettingsFace2FaceGameActivity;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.configs.Face2FaceGameConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FaceToFaceTest extends AppTestBase {

    @Test
    public void faceToFaceCardPlaysARoundWithDefaultsThenReplaysAndLeaves() throws Exception {
        // Nothing is saved in Face2FaceGameConfig here, so the round runs with 20 questions on
        // Medium.
        MainActivity main = launch(MainActivity.class);
        main.cardFaceToFace.performClick();
        idleFor(500);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GameScreenFaceActivity.class.getName(), started.getComponent().getClassName());

        GameScreenFaceActivity game = launch(Robolectric.buildActivity(GameScreenFaceActivity.class, started));
        List<String> counted = new ArrayList<>();
        // Each distinct counter text seen while the countdown panel shows is recorded until the
        // panel is GONE; the list must read exactly 3, 2, 1.
        waitFor("the countdown", 6000, () -> {
            String shown = game.counter.getText().toString();
            if (game.relCountdown.getVisibility() == View.VISIBLE && !counted.contains(shown)) counted.add(shown);
            return game.relCountdown.getVisibility() == View.GONE;
        });
        assertEquals(Arrays.asList("3", "2", "1"), counted);
        assertEquals("20", game.tvNumOfQuestion.getText().toString());
        assertEquals("Medium", game.tvDiff.getText().toString());
        for (TextView choice : choices(game, 1)) assertFalse(choice.getText().toString().isEmpty());
        for (TextView choice : choices(game, 2)) assertFalse(choice.getText().toString().isEmpty());
        // Side 2's counter also starts at question 1.
        assertEquals("1", game.tvCurrentSoalIdxOp.getText().toString());

        // Only side 1 answers, always correctly, so the round ends after its 20th answer with side
        // 2 at 0 and side 1 the winner.
        int answered = answerUntilResult(game, 1);
        assertEquals(20, answered);
        assertTrue(Integer.parseInt(game.tvMyFinalScore.getText().toString()) > 0);
        assertEquals("0", game.tvOpFinalScore.getText().toString());
        assertEquals("YOU WIN!", game.tvMyWinLose.getText().toString());
        assertEquals("YOU LOSE", game.tvOpWinLose.getText().toString());

        // Play again hides the result and starts a new round; after one right answer the score
        // change without its sign equals the new total, since the score restarted at 0 (e.g. "+85"
        // and "85").
        game.cardPlay.performClick();
        idleFor(500);
        assertEquals(View.GONE, game.relResult.getVisibility());
        waitForQuestions(game);
        assertEquals("1", game.tvCurrentSoalIdx.getText().toString());
        choices(game, 1).get(rightChoice(question(game, 1))).performClick();
        idle();
        assertEquals(game.tvMyScoreChange.getText().toString().substring(1), game.tvMyScoreNew.getText().toString());

        game.cardBack.performClick();
        idleFor(500);
        assertTrue(game.isFinishing());
    }

    @Test
    public void settingCardOpensSettingsThatSaveChoicesAndStartARound() throws Exception {
        // Five questions are saved before launch; side 2 finishes the round, and the settings card
        // then finishes the game screen and opens the settings screen.
        Face2FaceGameConfig.put(RuntimeEnvironment.getApplication(), "numberOfQuestions", 5);
        GameScreenFaceActivity game = launch(GameScreenFaceActivity.class);
        waitForQuestions(game);
        answerUntilResult(game, 2);
        game.cardSetting.performClick();
        idle();
        assertTrue(game.isFinishing());
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(SettingsFace2FaceGameActivity.class.getName(), opened.getComponent().getClassName());

        SettingsFace2FaceGameActivity settings = launch(Robolectric.buildActivity(SettingsFace2FaceGameActivity.class, opened));
        RadioGroup counts = settings.findViewById(R.id.rgQuestionCount);
        RadioGroup levels = settings.findViewById(R.id.rgDifficulty);
        // The difficulty buttons follow GameConstants.difficultyLevels in order, and the checked
        // buttons show the saved 5 and the default Medium.
        assertEquals(Arrays.asList(GameConstants.difficultyLevels), labels(levels));
        assertEquals("5", checkedLabel(counts));
        assertEquals("Medium", checkedLabel(levels));

        ((RadioButton) counts.getChildAt(1)).performClick();
        ((RadioButton) levels.getChildAt(2)).performClick();
        // The second count button and the third difficulty button were picked; back saves 10
        // questions and difficulty 2, opens a new round and finishes the settings screen.
        settings.onBackPressed();
        idle();
        assertEquals(10, Face2FaceGameConfig.getInt(settings, "numberOfQuestions", 0));
        assertEquals(2, Face2FaceGameConfig.getInt(settings, "difficulty", 0));
        Intent round = shadowOf(settings).getNextStartedActivity();
        assertEquals(GameScreenFaceActivity.class.getName(), round.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void savedSettingsSetTheRoundsLengthAndDifficulty() throws Exception {
        Face2FaceGameConfig.put(RuntimeEnvironment.getApplication(), "numberOfQuestions", 5);
        // A saved difficulty of 3 shows as Expert, and both sides' counts show the saved 5.
        Face2FaceGameConfig.put(RuntimeEnvironment.getApplication(), "difficulty", 3);
        GameScreenFaceActivity game = launch(GameScreenFaceActivity.class);
        waitForQuestions(game);
        assertEquals("5", game.tvNumOfQuestionOp.getText().toString());
        assertEquals("Expert", game.tvDiff.getText().toString());
        assertEquals(5, answerUntilResult(game, 2));
    }

    @Test
    public void wrongAnswerCostsHalfAndKeepsQuestionRightAnswerScoresTimeLeft() throws Exception {
        GameScreenFaceActivity game = launch(GameScreenFaceActivity.class);
        waitForQuestions(game);
        Match.Question question = question(game, 1);
        String text = game.tvSoal.getText().toString();
        int right = rightChoice(question);

        // (right + 1) % 4 is always a wrong choice, e.g. right 3 gives 0; a wrong answer costs
        // maxPoint / 2, rounded down by integer division, and keeps the same question.
        choices(game, 1).get((right + 1) % 4).performClick();
        idle();
        int penalty = question.maxPoint / 2;
        assertEquals("-" + penalty, game.tvMyScoreChange.getText().toString());
        assertEquals("-" + penalty, game.tvMyScoreNew.getText().toString());
        assertEquals("1", game.tvCurrentSoalIdx.getText().toString());
        assertEquals(text, game.tvSoal.getText().toString());

        // The real-time sleep lets the timer move; since it keeps running between reading tvTimer
        // and the click, the points for a right answer must be within 2 of the time shown and no
        // more than it.
        sleep(300);
        idle();
        int timeLeft = Integer.parseInt(game.tvTimer.getText().toString());
        choices(game, 1).get(right).performClick();
        idle();
        int points = Integer.parseInt(game.tvMyScoreChange.getText().toString().substring(1));
        assertTrue(points + " of " + timeLeft, points > 0 && points <= timeLeft && points >= timeLeft - 2);
        // The new total is the right answer's points minus the earlier penalty, and only side 1
        // has moved on.
        assertEquals(String.valueOf(points - penalty), game.tvMyScoreNew.getText().toString());
        assertEquals("2", game.tvCurrentSoalIdx.getText().toString());
        assertEquals("1", game.tvCurrentSoalIdxOp.getText().toString());
    }

    @Test
    public void sideWhoseTimerRunsOutMovesOnWithoutPoints() throws Exception {
        GameScreenFaceActivity game = launch(GameScreenFaceActivity.class);
        waitForQuestions(game);
        // The test treats maxPoint / 10 as side 2's seconds for the question; it sleeps until 1.5
        // s before they run out, then expects side 2 to move to question 2 with its score change
        // untouched and no result shown.
        int seconds = question(game, 2).maxPoint / 10;
        CharSequence scoreChange = game.tvOpScoreChange.getText();
        sleep(seconds * 1000 - 1500);
        idle();
        assertEquals("1", game.tvCurrentSoalIdxOp.getText().toString());
        waitFor("the game", 5000, () -> "2".equals(game.tvCurrentSoalIdxOp.getText().toString()));
        assertEquals(scoreChange, game.tvOpScoreChange.getText());
        assertEquals(View.GONE, game.relResult.getVisibility());
    }

    @Test
    public void firstSideToFinishEndsTheRoundForBoth() throws Exception {
        // With two questions, side 2 answers both and ends the round while side 1 is still on
        // question 1 with 0 points; a later click for side 1 changes nothing.
        Face2FaceGameConfig.put(RuntimeEnvironment.getApplication(), "numberOfQuestions", 2);
        GameScreenFaceActivity game = launch(GameScreenFaceActivity.class);
        waitForQuestions(game);
        assertEquals(2, answerUntilResult(game, 2));
        assertEquals("1", game.tvCurrentSoalIdx.getText().toString());
        assertEquals(View.GONE, game.relMainGame.getVisibility());
        assertEquals("0", game.tvMyFinalScore.getText().toString());
        assertEquals("YOU WIN!", game.tvOpWinLose.getText().toString());
        assertEquals("YOU LOSE", game.tvMyWinLose.getText().toString());

        choices(game, 1).get(rightChoice(question(game, 1))).performClick();
        idle();
        assertEquals("1", game.tvCurrentSoalIdx.getText().toString());
        assertEquals(View.VISIBLE, game.relResult.getVisibility());
    }

    @Test
    public void playAgainStartsWithBothScoresZeroAndBarsAtTheirStartingHeight() throws Exception {
        Face2FaceGameConfig.put(RuntimeEnvironment.getApplication(), "numberOfQuestions", 2);
        GameScreenFaceActivity game = launch(GameScreenFaceActivity.class);
        waitForQuestions(game);
        // Both bars must start at the same height and return to it, with both scores at 0, after
        // play again.
        int startHeight = game.imMyScoreBar.getHeight();
        assertEquals(startHeight, game.imOpScoreBar.getHeight());
        answerUntilResult(game, 2);

        game.cardPlay.performClick();
        idleFor(500);
        waitForQuestions(game);
        assertEquals("0", game.tvMyScoreNew.getText().toString());
        assertEquals("0", game.tvOpScoreNew.getText().toString());
        assertEquals(startHeight, game.imMyScoreBar.getHeight());
        assertEquals(startHeight, game.imOpScoreBar.getHeight());
    }

    private static int answerUntilResult(GameScreenFaceActivity game, int side) throws Exception {
        int answered = 0;
        // Clicks the side's right choice until the result panel shows and returns how many clicks
        // it took; the cap of 40 makes a round that never ends fail instead of looping.
        while (game.relResult.getVisibility() != View.VISIBLE) {
            assertTrue("round never ended", answered < 40);
            choices(game, side).get(rightChoice(question(game, side))).performClick();
            idle();
            answered++;
        }
        return answered;
    }

    private static void waitForQuestions(GameScreenFaceActivity game) throws Exception {
        // Six seconds covers the 3, 2, 1 countdown; once it is gone, the main game panel must be
        // showing.
        waitFor("the game", 6000, () -> game.relCountdown.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, game.relMainGame.getVisibility());
    }

    private static List<TextView> choices(GameScreenFaceActivity game, int side) {
        return side == 1
                ? Arrays.asList(game.tvChoice0, game.tvChoice1, game.tvChoice2, game.tvChoice3)
                : Arrays.asList(game.tvChoice0Op, game.tvChoice1Op, game.tvChoice2Op, game.tvChoice3Op);
    }

    /** The question a side is shown (what the player reads off the screen and solves). */
    private static Match.Question question(GameScreenFaceActivity game, int side) throws Exception {
        // myQuestion or opQuestion is private, so it is read by reflection; the four shown choice
        // texts must equal its jawaban values, proving it is the question on screen.
        Field field = GameScreenFaceActivity.class.getDeclaredField(side == 1 ? "myQuestion" : "opQuestion");
        field.setAccessible(true);
        Match.Question question = (Match.Question) field.get(game);
        assertNotNull(question);
        List<TextView> shown = choices(game, side);
        for (int i = 0; i < 4; i++) assertEquals(question.choices.get(i).jawaban, shown.get(i).getText().toString());
        return question;
    }

    private static List<String> labels(RadioGroup group) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) labels.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return labels;
    }

    private static String checkedLabel(RadioGroup group) {
        // Returns the label of the checked button, looked up by the group's checked id.
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }
}
