package ru.quarorel.dpsorder.server.model;

/**
 * One loyalty card operation. Operations of one check share check_num and check_date; the card
 * screen merges them and adds total_sum into bonus and price by kind.
 */
public class LoyaltyCardTransaction {
    public String check_date; // дата чека
    public int check_num; // номер чека
    public int kind; // тип операции
    public int total_sum; // сумма операции
    public int course_point_kops; // курс балла в копейках
    public int bonus; // бонусы
    public double price; // сумма в рублях
}
