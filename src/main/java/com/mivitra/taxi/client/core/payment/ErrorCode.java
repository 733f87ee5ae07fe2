/*
 * Maps a numeric error code returned when adding a card to an Android string resource id for
 * display. Codes without a case get one fallback resource. The single static method holds no state
 * and needs no instance.
 */
package com.mivitra.taxi.client.core.payment;

import com.mivitra.taxi.R;

public class ErrorCode {
    /**
     * Returns an R.string id, not the text, so callers must resolve it through Resources or a
     * Context. For example, 81703 returns error_credit_code_81703, while a code that matches no
     * case returns the fallback set on the first line.
     */
    public static int getErrorAddCard(int msgError) {
        // This is the fallback for every unmatched code. The switch only ever overwrites it, so
        // the empty default branch leaves this id as the result.
        int errorString = R.string.error_credit_code_91723;
        switch (msgError) {
            case 2000:
                errorString = R.string.error_credit_code_2000;
                break;
            case 81703:
                errorString = R.string.error_credit_code_81703;
                break;
            // 2004 has no break and falls through, so it shows the same message as 81710.
            case 2004:
            case 81710:
                errorString = R.string.error_credit_code_81710;
                break;
            case 81706:
                errorString = R.string.error_credit_code_81706;
                break;
            case 81707:
                errorString = R.string.error_credit_code_81707;
                break;
            case 91722:
                errorString = R.string.error_credit_code_91722;
                break;
            case 81714:
                errorString = R.string.error_credit_code_81714;
                break;
            case 81715:
                errorString = R.string.error_credit_code_81715;
                break;
            case 91826:
                errorString = R.string.error_credit_code_91826;
                break;
            case 81813:
                errorString = R.string.error_credit_code_81813;
                break;
            case 81717:
                errorString = R.string.error_credit_code_81717;
                break;
            case 91734:
                errorString = R.string.error_credit_code_91734;
                break;
            case 91730:
                errorString = R.string.error_credit_code_91730;
                break;
            case 81716:
                errorString = R.string.error_credit_code_81716;
                break;
            case 81723:
                errorString = R.string.error_credit_code_81723;
                break;
            case 81718:
                errorString = R.string.error_credit_code_81718;
                break;
            case 91738:
                errorString = R.string.error_credit_code_91738;
                break;
            case 81809:
                errorString = R.string.error_credit_code_81809;
                break;
            case 91745:
                errorString = R.string.error_credit_code_91745;
                break;
            // The codes from 438 to 447 use the plain error_ resources. 440 and 444 have no case,
            // so they get the fallback.
            case 438:
                errorString = R.string.error_438;
                break;
            case 439:
                errorString = R.string.error_439;
                break;
            case 441:
                errorString = R.string.error_441;
                break;
            case 442:
                errorString = R.string.error_442;
                break;
            case 443:
                errorString = R.string.error_443;
                break;
            case 445:
                errorString = R.string.error_445;
                break;
            case 446:
                errorString = R.string.error_446;
                break;
            case 447:
                errorString = R.string.error_447;
                break;
            default:
                break;
        }
        return errorString;
    }
}
