/*
 * Cell values for one issue, holding the IssueKiosk itself and taking its id for the base class.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Issue Cell View Dto
  */
public class IssueCellViewDTO extends CellViewDTO {

    protected IssueKiosk _issueKiosk;

    public IssueCellViewDTO(String id) {
        super(id);
    }

    /**
     * Runs the base no-argument constructor, then sets _id from the issue. This way hashCode
     * matches that of a cell built from the same id string.
     */
    public IssueCellViewDTO(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
        _id = issueKiosk.getId();
    }

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }

    public void setIssueKiosk(IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }
}
