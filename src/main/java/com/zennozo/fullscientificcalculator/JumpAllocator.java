/*
 * Issues jump numbers as strings, reusing the smallest deleted number before a fresh one equal to
 * totalJumps; deleteJump returns a number to the pool and lowers the count.
 */
package com.zennozo.fullscientificcalculator;

import java.util.PriorityQueue;
import java.util.Queue;

public class JumpAllocator {
    private int totalJumps = 0;
    private Queue<Integer> deleted = new PriorityQueue<>();

    /**
     * After "0", "1", "2" and deleteJump(1), totalJumps is 2, so the next call yields "1" and
     * raises it to 3.
     */
    String addJump() {
        String number;
        if (deleted.size() != 0) {
            number = deleted.poll().toString();
        }else {
            number = Integer.toString(totalJumps);
        }
        totalJumps++;
        return number;
    }

    void deleteJump(int jump) {
        deleted.offer(jump);
        totalJumps--;
    }

    void reset() {
        totalJumps = 0;
        deleted.clear();
    }

    JumpAllocator() {}

    JumpAllocator(JumpAllocator jumpAllocator) {
        this.totalJumps = jumpAllocator.totalJumps;
        this.deleted = new PriorityQueue<>(jumpAllocator.deleted);
    }
}
