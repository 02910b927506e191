/*
 * Generates random multiple-choice arithmetic questions for a difficulty level. buildQuestion
 * draws one of five kinds (subtraction, addition, multiplication, division, brackets) and a
 * presentation type. The per-operation builders draw operands from level-dependent ranges, and
 * makeQuestion turns two operands into text in soal plus four shuffled choices, with exactly one
 * marked correct. A brackets question calls buildQuestion one level lower with the brackets flag,
 * which always yields a plain addition or subtraction, then wraps it with a second number and
 * rebuilds the choices. The draws use one static Random plus Math.random for the coin flips.
 */
package com.pelbeno.mathrival.util;

import com.pelbeno.mathrival.models.Match.Choice;
import com.pelbeno.mathrival.models.Match.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class QuestionGenerator {
    /**
     * One generator shared by every helper below.
     */
    private static Random random = new Random();

    /**
     * Each question is built independently, so duplicates are possible; a totalQuestion of zero or
     * less returns an empty list.
     */
    public static List<Question> generateQuestions(int totalQuestion, int level) {
        List<Question> questions = new ArrayList<>();

        for (int i = 0; i < totalQuestion; i++) {
            Question question = generateQuestion(level);
            questions.add(question);
        }

        return questions;
    }

    public static Question generateQuestion(int level) {
        return buildQuestion(level, false);
    }

    /**
     * With isBracketsQuestion true, every branch returns a SIMPLE_MATH subtraction or addition
     * without " = ?", so the inner part of a brackets question never nests further.
     */
    private static Question buildQuestion(int level, boolean isBracketsQuestion) {
        Question q = null;

        // Probability about 0.10. Every branch checks the 0.30 hide-result flag first, so for the
        // four arithmetic kinds OP_QUESTION comes out near 0.7 × 0.1 = 7%, COMPLETE_QUESTION 30%
        // and SIMPLE_MATH 0.7 × 0.9 = 63%.
        boolean isQuestFillOperand = (Math.random() > 0.90);
        boolean isQuestHideResult = (Math.random() > 0.70);

        // nextInt(5) returns 0 to 4, so each kind, brackets included, has a 1 in 5 chance.
        switch (random.nextInt(5)) {
            case 0: //MINUS
                if (isQuestHideResult && !isBracketsQuestion) {
                    q = buildSubtraction(level, "COMPLETE_QUESTION");
                } else if (isQuestFillOperand && !isBracketsQuestion) {
                    q = buildSubtraction(level, "OP_QUESTION");
                }
                else {
                    q = buildSubtraction(level, "SIMPLE_MATH");
                }

                // Only SIMPLE_MATH text lacks an equals sign; the other two layouts already end in
                // "= result".
                if (!isBracketsQuestion && !isQuestFillOperand && !isQuestHideResult) {
                    q.soal = q.soal + " = ?";
                }
                break;
            case 1: //PLUS
                if (isQuestHideResult && !isBracketsQuestion) {
                    q = buildAddition(level, "COMPLETE_QUESTION");
                } else if (isQuestFillOperand && !isBracketsQuestion) {
                    q = buildAddition(level, "OP_QUESTION");
                }
                else {
                    q = buildAddition(level, "SIMPLE_MATH");
                }

                if (!isBracketsQuestion && !isQuestFillOperand && !isQuestHideResult) {
                    q.soal = q.soal + " = ?";
                }
                break;
            case 2: //MULTIPLY
                // Inside a brackets question, multiply, divide and brackets draws all become a
                // plain addition.
                if(isBracketsQuestion) {
                    q = buildAddition(level, "SIMPLE_MATH");
                }
                else {
                    if (isQuestHideResult) {
                        q = buildMultiplication(level, "COMPLETE_QUESTION");
                    } else if (isQuestFillOperand) {
                        q = buildMultiplication(level, "OP_QUESTION");
                    }
                    else {
                        q = buildMultiplication(level, "SIMPLE_MATH");
                        q.soal = q.soal + " = ?";
                    }
                }
                break;
            case 3: //DIVIDE
                if(isBracketsQuestion) {
                    q = buildAddition(level, "SIMPLE_MATH");
                }
                else {
                    if (isQuestHideResult) {
                        q = buildDivision(level, "COMPLETE_QUESTION");
                    } else if (isQuestFillOperand) {
                        q = buildDivision(level, "OP_QUESTION");
                    }
                    else {
                        q = buildDivision(level, "SIMPLE_MATH");
                        q.soal = q.soal + " = ?";
                    }
                }
                break;
            case 4: //BRACKETS
                if(isBracketsQuestion) {
                    q = buildAddition(level, "SIMPLE_MATH");
                }
                else {
                    q = buildBracketsQuestion(level);
                    // Appended after wrapping so " = ?" ends the whole expression, e.g. "(5 + 3) x
                    // 4 = ?".
                    q.soal = q.soal + " = ?";
                }
                break;
        }
        return q;
    }

    /**
     * Upper bounds of the ranges are exclusive; a level outside 0 to 4 leaves both operands at 0,
     * giving "0 - 0".
     */
    private static Question buildSubtraction(int level, String type) {
        if (type == null) {
            type = "SIMPLE_MATH";
        }

        int a=0,b=0;

        switch (level) {
            case 0:
                a = randomInRange(0, 10);
                b = randomInRange(-10, 35);
                break;

            case 1:
                a = randomInRange(-10, 100);
                b = randomInRange(-10, 100);
                break;

            case 2:
                a = randomInRange(-35, 200);
                b = randomInRange(-10, 200);
                break;

            case 3:
                a = randomInRange(-35, 300);
                b = randomInRange(-100, 1000);
                break;

            case 4:
                a = randomInRange(-100, 1000);
                b = randomInRange(-100, 1000);
                break;
        }

        //balikan pengurangan
        boolean swapNumber = Math.random() < 0.5;
        if(swapNumber)
        {
            int tmp = b;
            b = a;
            a = tmp;
        }

        // The larger value goes first so the difference is never negative, e.g. a = -4 and b = 7
        // give "7 - -4" with answer 11.
        int ax = Math.max(a, b);
        int bx = Math.min(a, b);

        return makeQuestion(ax, bx, SIGN_MINUS, type, 100);
    }

    /**
     * Levels 0 to 6 have ranges; other levels leave both operands at 0. Negative operands print as
     * they are, e.g. "12 + -7".
     */
    private static Question buildAddition(int level, String type) {
        if (type == null) {
            type = "SIMPLE_MATH";
        }

        int a=0,b=0;

        switch (level) {
            case 0:
                a = randomInRange(0, 10);
                b = randomInRange(-10, 50);
                break;

            case 1:
                a = randomInRange(-10, 99);
                b = randomInRange(-10, 99);
                break;

            case 2:
                a = randomInRange(-35, 120);
                b = randomInRange(-35, 120);
                break;

            case 3:
                a = randomInRange(-75, 200);
                b = randomInRange(-100, 200);
                break;

            case 4:
                a = randomInRange(-100, 999);
                b = randomInRange(-100, 999);
                break;

            case 5:
                a = randomInRange(-1000, 9999);
                b = randomInRange(-1000, 9999);
                break;

            case 6:
                a = randomInRange(-10000, 99999);
                b = randomInRange(-10000, 99999);
                break;
        }

        //swap pertambahan
        boolean swapNumber = Math.random() < 0.5;
        // The swap changes only which operand is printed first, or hidden in COMPLETE_QUESTION;
        // the sum is unchanged.
        if(swapNumber)
        {
            int tmp = b;
            b = a;
            a = tmp;
        }

        return makeQuestion(a, b, SIGN_PLUS, type, 100);
    }

    /**
     * randomNotZeroOrOne keeps factors away from 0 and 1, though negatives such as -1 remain
     * possible where a range goes below zero; level 0 gives 2 to 9 for both. Levels outside 0 to 3
     * leave both factors at 0.
     */
    private static Question buildMultiplication(int level, String type) {
        int a=0,b=0;

        switch (level) {
            case 0:
                a = randomNotZeroOrOne(0, 10);
                b = randomNotZeroOrOne(0, 10);
                break;

            case 1:
                a = randomNotZeroOrOne(2, 9);
                b = randomNotZeroOrOne(-11, 25);
                break;

            case 2:
                a = randomNotZeroOrOne(2, 35);
                b = randomNotZeroOrOne(-35, 40);
                break;

            case 3:
                a = randomNotZeroOrOne(-35, 40);
                b = randomNotZeroOrOne(-35, 40);
                break;
        }

        //swap perkalian
        boolean swapNumber = Math.random() < 0.5;
        if(swapNumber)
        {
            int tmp = b;
            b = a;
            a = tmp;
        }

        return makeQuestion(a, b, SIGN_MULTIPLY, type, 100);
    }

    /**
     * The divisor b is drawn first and a is built as a multiple of it, so a / b is exact: at level
     * 1, b = 4 and a multiplier of 7 give "28 ÷ 4" with answer 7. The operands are not swapped,
     * because a must stay the multiple.
     */
    private static Question buildDivision(int level, String type) {
        int a=0,b=0;

        switch (level) {
            case 0:
                b = randomNotZeroOrOne(2, 5);
                a = randomNotZeroOrOne(1, 9) * b;
                break;

            case 1:
                b = randomNotZeroOrOne(2, 9);
                a = randomNotZeroOrOne(3, 15) * b;
                break;

            case 2:
                b = randomNotZeroOrOne(2, 9);
                a = randomNotZeroOrOne(11, 25) * b;
                break;

            case 3:
                b = randomNotZeroOrOne(2, 9);
                a = randomNotZeroOrOne(20, 54) * b;
                break;

            case 4:
                b = randomNotZeroOrOne(2, 9);
                a = randomNotZeroOrOne(501, 999) * b;
                break;

            case 5:
                b = randomNotZeroOrOne(11, 19);
                a = randomNotZeroOrOne(11, 99) * b;
                break;
        }

        return makeQuestion(a, b, SIGN_DIVIDE, type, 100);
    }

    private static Question buildBracketsQuestion(int level) {
        // n lies in 0 to 14.
        int n = randomInRange(0, 15);
        // the first drawn operator is discarded
        randomOperator();

        // randomOperator yields "+", "-" or "x"; the discarded draw only advances the shared
        // Random.
        String op = randomOperator();

        // The inner question is always a SIMPLE_MATH addition or subtraction one level lower,
        // never below level 0.
        Question qq = buildQuestion(level - 1 < 0 ? 0 : level - 1, true);

        int position = 0;
        // position records which side the brackets are on, because subtraction depends on operand
        // order: inner "5 + 3", op "-", n = 10 and position 1 give "10 - (5 + 3)" with answer 10 -
        // 8 = 2.
        boolean isBracketsFirst = Math.random() < 0.5;
        if (isBracketsFirst) {
            position = 0;
            qq.soal = "(" + qq.soal + ") " + op + " " + n;
        } else {
            position = 1;
            qq.soal = n + " " + op + " (" + qq.soal + ")";
        }

        // Parsing works because a SIMPLE_MATH inner answer is always a number.
        int a = Integer.parseInt(findCorrectAnswer(qq));
        int ans = 0;
        if (op.equals("+")) {
            ans = a + n;
        } else if (op.equals("-")) {
            if (position == 1) {
                ans = n - a;
            } else {
                ans = a - n;
            }
        } else if (op.equals("x")) {
            ans = a * n;
        } else if (op == "/") {
            if (position == 1)
                ans = n / a;
            else
                ans = a / n;
        } else
            ans = a;

        int[] arr = new int[4];

        String jawaban = String.valueOf(ans);

        List<Choice> choices = new ArrayList<Choice>();
        if (qq.type == "OP_QUESTION")
            choices = qq.choices;
        else {
            // The inner choices are replaced by three distractors ans + g, with distinct non-zero
            // g in -10 to 19, plus the correct answer; e.g. ans = 2 and g = 5 give "7".
            for (int i = 0; i < arr.length - 1; i++) {
                int g;
                do {
                    g = randomInRange(-10, 20);
                } while (contains(arr, g) || g == 0);

                arr[i] = g;
                choices.add(new Choice(String.valueOf(ans + g), false));
            }
        }

        choices.add(new Choice(jawaban, true));

        Collections.shuffle(choices);
        qq.choices = choices;
        // Set last, overwriting the inner question's SIMPLE_MATH type and 100-point maximum.
        qq.type = "BRACKETS";
        qq.maxPoint = 150;
        return qq;
    }

    /**
     * Returns the jawaban of the first choice whose benar flag is set, or "0" when none is.
     */
    private static String findCorrectAnswer(Question q) {
        for (int i = 0; i < q.choices.size(); i++) {
            Choice c = q.choices.get(i);
            if (c.benar)
                return c.jawaban;
        }

        return "0";
    }

    /////////////////////////
    ////////HELPER///////////
    /////////////////////////
    private static final String SIGN_PLUS = "+";
    /**
     * These are internal keys for makeQuestion's switch; the text shows "x" and "÷" for multiply
     * and divide instead.
     */
    private static final String SIGN_MINUS = "-";
    private static final String SIGN_DIVIDE = "/";
    private static final String SIGN_MULTIPLY = "*";

    /**
     * Formats one of three layouts. OP_QUESTION shows both operands and the result and asks for
     * the operator, and COMPLETE_QUESTION hides one operand. Any other type shows the plain
     * expression, with its result as the answer.
     */
    private static Question makeQuestion(int a, int b, String op, String type, int maxPoint) {
        Question q = new Question();

        List<Choice> choices = new ArrayList<>();
        String jawaban = "0";
        String[] simOp = {"x", "+", "-", "÷"};

        // == compares references, so these flags hold only for the interned string literals the
        // builders pass; an equal string built at runtime would get the plain layout.
        boolean isOpQuestion = type == "OP_QUESTION";
        boolean isCompleteQuestion = type == "COMPLETE_QUESTION";

        switch (op) {
            case SIGN_PLUS:
                if (isOpQuestion) {
                    q.soal = a + "  ? " + b + " = " + (a + b);
                    jawaban = "+";
                } else if (isCompleteQuestion) {
                    // Plus and multiply hide the left operand, e.g. "? + 4 = 7" with answer 3,
                    // while minus hides the right one, e.g. "9 -  ? = 5" with answer 4.
                    q.soal = "? + " + b + " = " + (a + b);
                    jawaban = String.valueOf(a);
                } else {
                    q.soal = a + " + " + b;
                    jawaban = String.valueOf(a + b);
                }
                break;
            case SIGN_MINUS:
                if (isOpQuestion) {
                    q.soal = a + " ? " + b + " = " + (a - b);
                    jawaban = "-";
                } else if (isCompleteQuestion) {
                    q.soal = a + " -  ? = " + (a - b);
                    jawaban = String.valueOf(b);
                } else {
                    q.soal = a + " - " + b;
                    jawaban = String.valueOf(a - b);
                }
                break;
            case SIGN_MULTIPLY:
                if (isOpQuestion) {
                    q.soal = a + " ? " + b + " = " + a * b;
                    jawaban = "x";
                } else if (isCompleteQuestion) {
                    q.soal = "? x " + b + " = " + a * b;
                    jawaban = String.valueOf(a);
                } else {
                    q.soal = a + " x " + b;
                    jawaban = String.valueOf(a * b);
                }
                break;
            case SIGN_DIVIDE:
                if (isOpQuestion) {
                    // Integer division, exact because buildDivision makes a a multiple of b.
                    q.soal = a + " ? " + b + " = " + a / b;
                    jawaban = "÷";
                } else if (isCompleteQuestion) {
                    q.soal = "? ÷ " + b + " = " + a / b;
                    jawaban = String.valueOf(a);
                } else {
                    q.soal = a + " ÷ " + b;
                    jawaban = String.valueOf(a / b);
                }
                break;
        }

        // The choices are the four symbols in simOp; jawaban uses the same symbols, so exactly one
        // choice equals it.
        if (isOpQuestion) {
            for (int i = 0; i <= 3; i++) {
                choices.add(new Choice(simOp[i], simOp[i].equals(jawaban)));
            }
        }
        else {
            int[] arr = new int[4];
            // jawaban is numeric in every other layout, so parseInt succeeds. Three distinct
            // non-zero offsets keep each distractor away from the answer, e.g. c = 7 with offsets
            // 3, -2 and 11 gives 10, 5, 18 and 7.
            int c = Integer.parseInt(jawaban);
            for (int i = 0; i < arr.length - 1; i++) {
                int g;
                do {
                    g = randomNonZero(-10, 20);
                } while (contains(arr, g) || g == 0);

                arr[i] = g;
                choices.add(new Choice(String.valueOf(c + g), false));
            }

            choices.add(new Choice(jawaban, true));
        }

        // Shuffling moves the correct choice, which was added last, to a random slot.
        Collections.shuffle(choices);
        q.choices = choices;
        q.type = type;
        q.maxPoint = maxPoint;

        return q;
    }

    /**
     * min is inclusive and max exclusive, e.g. (0, 3) gives 0, 1 or 2; max must exceed min, or
     * nextInt throws IllegalArgumentException.
     */
    private static int randomInRange(int min, int max) {
        return random.nextInt(max - min) + min;
    }

    /**
     * Redraws until the value is non-zero; the range must hold some non-zero value, or the loop
     * never ends.
     */
    private static int randomNonZero(int min, int max) {
        int r;
        do {
            r = random.nextInt(max - min) + min;
        } while (r == 0);
        return r;
    }

    /**
     * Same rejection loop, also skipping 1, e.g. (1, 9) yields 2 to 8; the range needs some value
     * other than 0 and 1.
     */
    private static int randomNotZeroOrOne(int min, int max) {
        int r;
        do {
            r = random.nextInt(max - min) + min;
        } while (r == 0 || r == 1);
        return r;
    }

    /**
     * Linear scan; the callers' arrays start zero-filled, so 0 always counts as present in them.
     */
    public static boolean contains(int[] array, int v) {
        boolean result = false;

        for (int i : array) {
            if (v == i) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * randomInRange(0, 3) yields 0 to 2, so one of the three symbols is returned.
     */
    private static String randomOperator() {
        int operatorNumber = randomInRange(0, 3);
        String selectedOperator = null;

        switch (operatorNumber) {
            case 0:
                selectedOperator = "+";
                break;

            case 1:
                selectedOperator = "-";
                break;

            case 2:
                selectedOperator = "x";
                break;
        }

        return selectedOperator;
    }
}
