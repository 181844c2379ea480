/*
 * Handles the reply to a PaymentWizard request. Every error callback shows an error alert with the
 * given message and returns true. On a response it checks the branches of the wizard's selected
 * region and either advances the wizard or shows an alert that delivery there is impossible.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

final class RegionBranchesHandler implements RequestListener{
    private final PaymentWizard owner;
    
    RegionBranchesHandler(PaymentWizard owner){
        this.owner = owner;
    }
    
    public boolean onServerError(RequestData item, String message, int code) {
        AppDisplay.alert("Ошибка", AlertType.ERROR, message);
        return true;
    }
    
    /**
     * The wizard advances only if the selected region has at least one branch with a non-empty note.
     * Otherwise it stays on this step and shows an error.
     */
    public boolean onResponse(RequestData item,String message,ServerRequest sender,int code){
        // The region comes from the owner wizard, not from the response.
        Vector branches = PaymentWizard.getSelectedRegion(this.owner).getBranches();
        boolean deliverable = false;
        for (int i=0;i<branches.size();++i ){
            if (!deliverable){
                // A branch qualifies when its days string is non-null and non-empty. Once one
                // qualifies, the loop keeps running but skips the check.
                if (((Branch)branches.elementAt(i)).days!=null && ((Branch)branches.elementAt(i)).days.length()>0){
                    deliverable = true;
                }
            }
        }
        if (deliverable){
            owner.nextStep();
        }else{
            AppDisplay.alert("Ошибка", AlertType.ERROR, "Доставка карты в этот регион выбранным способом невозможна.");
        }
        return true;
    }
    
    public boolean onConnectionError(RequestData item, String message, ServerRequest sender){
        AppDisplay.alert("Ошибка", AlertType.ERROR, message);
        return true;
    }

    public boolean onRequestError(RequestData item, String message, ServerRequest sender) {
        AppDisplay.alert("Ошибка", AlertType.ERROR, message);
        return true;
    }
}
