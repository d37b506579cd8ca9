/*
 * Response for a block request: a boxed status code and a board_qna value of type Board, both null
 * until set through the accessors.
 */
package com.mobile.chatting.response;

import com.mobile.chatting.model.Board;

public class BlockResponse {

    private Integer status;
    private Board board_qna;

    public BlockResponse() {
    }

    public Board getBoard_qna() {
        return board_qna;
    }

    public Integer getStatus() {
        return status;
    }

    public void setBoard_qna(Board board_qna) {
        this.board_qna = board_qna;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
