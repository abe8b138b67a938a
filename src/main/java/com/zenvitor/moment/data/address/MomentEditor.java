/*
 * A MomentRequest configured through setters, four taking ints and three taking strings.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.d.a.request.MomentRequest;

public interface MomentEditor extends MomentRequest {
    void setKind(int id);

    void setTitle(String title);

    void setStatus(int quarter);

    void setBody(String body);

    void setWeight(int weight);

    void setRank(int rank);

    void setSubject(String subject);
}
